/*
 * Reads SDK player and region data for RN pages and opens the SDK's account management page
 * through the router.
 */
package app.optional.rn;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import app.main.Router;

/**
 * desc: RN 需要的 SDK 信息与 SDK 页面
 */
public class RnSdkHelper {
    private static final String ACCOUNT_MANAGEMENT_URL = "sslocal://account_management";

    // 加密后的玩家 ID
    public static String getSecretUid() {
        String uid = GameSdkConfig.getUniqueId();
        // An empty or missing unique id gives "" instead of being encrypted.
        return TextUtils.isEmpty(uid) ? "" : AesCbcUtils.encrypt(uid);
    }

    public static String getServerRegion() {
        SdkConfig config = SdkCoreData.getInstance().getConfig();
        // Falls back to "" when the SDK has no config or no region.
        return config == null || config.serverRegion == null ? "" : config.serverRegion;
    }

    // SDK 的账号管理页，经 SDK 路由打开
    public static boolean openAccountManagementPanel(Activity activity) {
        // Returns false without routing when there is no activity or no unique id; otherwise it
        // returns the router's open result.
        if (activity == null || TextUtils.isEmpty(GameSdkConfig.getUniqueId())) {
            return false;
        }
        return Router.build(activity, ACCOUNT_MANAGEMENT_URL).open();
    }
}

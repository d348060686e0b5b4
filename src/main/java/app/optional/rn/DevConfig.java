/*
 * Process-wide singleton holding the SdkConfig and application context given to init, and the
 * module's route into the SDK: server URL, Retrofit APIs, log events, web views, routing and
 * device id. init must run first, because the context and config feed BundlePaths and every
 * network call. The business bundle list is fetched from the activity-list API and cached in
 * preferences, where fetchCachedBundleList reads it back. The common list is always the single
 * name common. checkBundleList strips empty and repeated names from such a list.
 */
package app.optional.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.google.gson.Gson;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;

import app.main.ApiResponse;
import app.main.ResponseCallback;
import app.main.Router;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * desc: RN 模块的配置（init 传入的 SdkConfig）与对 SDK 的调用
 */
public class DevConfig {
    private static final String TAG = "DevConfig";
    private static final String BUNDLE_LIST_PREFS = "ReactBundleList";
    private static final String ACTIVITY_LIST_KEY = "activityList";
    private static final String COMMON_BUNDLE = "common";

    private static DevConfig instance;

    private Context context;

    private SdkConfig sdkConfig;

    private int bundleMode = 1;

    public static synchronized DevConfig getInstance() {
        if (instance == null) {
            instance = new DevConfig();
        }
        return instance;
    }

    public void init(Context context, SdkConfig sdkConfig) {
        // Keeps the application context rather than the passed one, so an Activity given to init
        // is not held by the singleton.
        this.context = context.getApplicationContext();
        this.sdkConfig = sdkConfig;
        // A debug SdkConfig takes BundlePaths out of release mode, which isDevMode and
        // isDeveloperSupport both read.
        BundlePaths.releaseMode = !sdkConfig.debug;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return sdkConfig == null ? "" : sdkConfig.appId;
    }

    // 游戏服务器地址，init 的 SdkConfig 中设置
    public String getServerUrl() {
        return sdkConfig == null ? "" : sdkConfig.serverUrl;
    }

    public boolean isDebug() {
        return sdkConfig != null && sdkConfig.debug;
    }

    public boolean isDevMode() {
        return !BundlePaths.releaseMode;
    }

    public boolean isDeveloperSupport() {
        return !BundlePaths.releaseMode;
    }

    public boolean isRnSupported() {
        // Needs API 21 (Lollipop) or later; the same answer is sent to the server as rn_support.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public String encrypt(String text) {
        return AesCbcUtils.encrypt(text);
    }

    public <T> T createApi(Class<T> api) {
        // Builds a new Retrofit on each call from the current server URL, so a URL set by a later
        // init is picked up.
        return ServiceManager.get().getService(IRetrofitService.class).createNewRetrofit(getServerUrl()).create(api);
    }

    /**
     * 0：common 包 + 业务包，1：完整业务包，2：完整业务包且页面关闭后预加载
     */
    public void setBundleMode(int bundleMode) {
        // Mode 0 sets preloadType 0, turns on useCommonAsset and preloadCommonOnDestroy, and turns
        // off preloadBusinessOnDestroy. Mode 2 sets preloadType 2 and turns on only
        // preloadBusinessOnDestroy. Mode 1, or any other value, is stored as given with all three
        // flags off.
        this.bundleMode = bundleMode;
        BundlePaths.preloadType = bundleMode;
        BundlePaths.useCommonAsset = bundleMode == 0;
        BundlePaths.preloadCommonOnDestroy = bundleMode == 0;
        BundlePaths.preloadBusinessOnDestroy = bundleMode == 2;
    }

    public int getBundleMode() {
        return bundleMode;
    }

    public String getDeviceId() {
        return TeaAgent.getServerDeviceId();
    }

    public void sendEvent(String event, JSONObject params) {
        AppLogNewUtils.onEventV3(event, params);
    }

    // 邀请码只需预绑定一次
    public void onPreBindSucceeded() {
        InviteState.setInvitationCode(null);
    }

    public void reportError(Exception exception, Bundle params) {
        RnLogger.error(TAG, "rn error: " + exception);
        JSONObject event = new JSONObject();
        // Example: an IOException with message x and params holding url gives error_type
        // IOException, error_msg x and url as text. Each param value is turned into a string with
        // String.valueOf. A JSONException is only printed, and the event is still sent with
        // whatever was put before it.
        try {
            event.put("error_type", exception.getClass().getSimpleName());
            event.put("error_msg", exception.getMessage());
            if (params != null) {
                for (String key : params.keySet()) {
                    event.put(key, String.valueOf(params.get(key)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("rn_error", event);
    }

    public void openH5(Activity activity, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("from_source", "rn-android");
        ServiceManager.get().getService(IWebViewService.class).showWebView(activity, "", url, bundle);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        RnLogger.debug(TAG, "activity result " + requestCode + " " + resultCode);
    }

    public void route(String url) {
        Router.build(context, url).open();
    }

    /**
     * 活动列表中的业务包，并缓存列表
     */
    public void fetchBusinessBundleList(final BundleListCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // The request carries fixed deployment and show types, the player's role and server ids
        // from InviteState, RN support as "1" or "0", and an encrypted current timestamp as
        // aes_token.
        map.put("deployment_type", RnConfigManager.DEPLOYMENT_ONLINE);
        map.put("show_type", RnConfigManager.SHOW_TYPE_UNSET);
        map.put("role_id", InviteState.roleId);
        map.put("server_id", InviteState.serverId);
        map.put("rn_support", isRnSupported() ? "1" : "0");
        map.put("aes_token", encrypt(String.valueOf(System.currentTimeMillis())));
        createApi(IRnApi.class).getActivityListV2(map).enqueue(new ResponseCallback<ActivityListResponse>() {
            @Override
            public void onResponse(Call<ActivityListResponse> call, ApiResponse<ActivityListResponse> response) {
                ActivityListResponse body = response.body();
                // A missing body or any nonzero code fails with text such as "activity list error:
                // empty" or "activity list error: 3".
                if (body == null || body.code != 0) {
                    callback.onFailure("activity list error: " + (body == null ? "empty" : body.code));
                    return;
                }
                // The whole response is cached as JSON before the list is handed on, so
                // fetchCachedBundleList can rebuild the same list later.
                context.getSharedPreferences(BUNDLE_LIST_PREFS, 0).edit().putString(ACTIVITY_LIST_KEY, new Gson().toJson(body)).apply();
                callback.onSuccess(RnConfigManager.loadActivityList(body));
            }

            @Override
            public void onFailure(Call<ActivityListResponse> call, Throwable throwable) {
                callback.onFailure(String.valueOf(throwable));
            }
        });
    }

    public void fetchCommonBundleList(BundleListCallback callback) {
        // Wrapped in an ArrayList so the list can be modified. checkBundleList removes entries
        // through the iterator, and a bare singletonList would throw
        // UnsupportedOperationException.
        callback.onSuccess(new ArrayList<>(Collections.singletonList(COMMON_BUNDLE)));
    }

    /**
     * 上次缓存的活动列表中的业务包
     */
    public void fetchCachedBundleList(BundleListCallback callback) {
        SharedPreferences preferences = context.getSharedPreferences(BUNDLE_LIST_PREFS, 0);
        String cached = preferences.getString(ACTIVITY_LIST_KEY, "");
        // When nothing has been cached yet, because no fetchBusinessBundleList has succeeded, this
        // fails instead of returning an empty list.
        if (TextUtils.isEmpty(cached)) {
            callback.onFailure("no cached bundle list");
            return;
        }
        callback.onSuccess(RnConfigManager.loadActivityList(new Gson().fromJson(cached, ActivityListResponse.class)));
    }

    /**
     * 去掉空名字与重复的名字
     * @return 没有要加载的包时为 true
     */
    public boolean checkBundleList(List<String> list) {
        // Example: ["a", "", "a", "b"] becomes ["a", "b"] and the method returns false. It works
        // in place, so the list must support remove, and null names count as empty.
        Set<String> names = new HashSet<>();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            if (TextUtils.isEmpty(name) || !names.add(name)) {
                iterator.remove();
            }
        }
        return list.isEmpty();
    }
}

/*
 * Implements IRNService by forwarding each call to the static helpers in app.optional.rn.
 * RnConfigManager handles config, activity, notify and invitation requests; BrnBundleManager
 * handles bundles and opening URLs; RnWindowFactory and RnPageHelper handle windows; InviteState
 * holds role data. The asynchronous queries wrap the caller's listener in the helper's callback
 * type, then convert the results to a Gson JSON string, a URL, or a list of string maps built by
 * toMaps. init sets up DevConfig before any config is loaded. The only per-instance state is
 * routedIntent, which lets invitationPreBind route each launch intent's link once.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.rn.api.IActivityListener;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.IMarketListener;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;
import com.bytedance.ttgame.module.rn.api.WindowListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.module.rn.smartrouter.InviteBindMgr;
import com.bytedance.ttgame.module.rn.smartrouter.InviteRouter;
import com.bytedance.ttgame.rn.model.ActivityProcess;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.Scene;
import com.facebook.react.ReactPackage;
import com.google.gson.Gson;

import app.main.Router;
import app.optional.rn.ActivityListCallback;
import app.optional.rn.BrnBundleManager;
import app.optional.rn.BundlePaths;
import app.optional.rn.ConfigLoadCallback;
import app.optional.rn.DevConfig;
import app.optional.rn.FaceActivityCallback;
import app.optional.rn.IconClickCallback;
import app.optional.rn.InviteState;
import app.optional.rn.NotifyListCallback;
import app.optional.rn.OpenCallback;
import app.optional.rn.PackageProvider;
import app.optional.rn.RnConfigManager;
import app.optional.rn.RnLogger;
import app.optional.rn.RnPageHelper;
import app.optional.rn.RnWindow;
import app.optional.rn.RnWindowFactory;
import app.optional.rn.UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IRNService 的实现，由 SDK 的 ServiceManager 找到（META-INF/services）
 */
public class RNService implements IRNService {
    private static final String TAG = "RNService";
    /**
     * Folder name used both under the assets react/ directory and inside the bundle directory.
     */
    private static final String COMMON_BUNDLE = "common";
    /**
     * Source tag sent with either invitation pre-bind call.
     */
    private static final String INVITE_SOURCE = "android";

    // 已经解析过邀请信息的启动 Intent
    private Intent routedIntent;

    @Override
    public void init(Application context, SdkConfig sdkConfig) {
        // DevConfig gets the context and SDK config first, then the local RN config is loaded,
        // then the key-value config fetch starts.
        DevConfig.getInstance().init(context, sdkConfig);
        RnConfigManager.loadRnConfig();
        RnConfigManager.fetchKvConfig();
    }

    @Override
    public void registerRNAPI(ReactPackage api) {
        PackageProvider.getInstance().setReactPackage(api);
    }

    @Override
    public void openPage(Activity gameActivity, Bundle initialProperties) {
        // Only the "url" entry is read. initialProperties must be non-null, and a Bundle without
        // that key passes null on.
        BrnBundleManager.openUrl(gameActivity, initialProperties.getString("url"));
    }

    @Override
    public void copyCommonBundle(Context context) {
        // Copies asset react/common flat into <bundle dir>/common, file by file; the asset
        // folder's entries are expected to be files.
        String assetDir = "react" + File.separator + COMMON_BUNDLE;
        File targetDir = new File(BundlePaths.getBundleDir(), COMMON_BUNDLE);
        try {
            String[] names = context.getAssets().list(assetDir);
            targetDir.mkdirs();
            for (String name : names) {
                try (InputStream in = context.getAssets().open(assetDir + File.separator + name);
                     OutputStream out = new FileOutputStream(new File(targetDir, name))) {
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                }
            }
        } catch (IOException e) {
            // An IO failure is logged and not rethrown; files copied before it remain on disk.
            RnLogger.error(TAG, "copy common bundle failed: " + e);
        }
    }

    @Override
    public boolean closeRNWindow(Activity context, String windowToken, WindowListener windowListener) {
        // An unknown token returns false and closes nothing. Otherwise the listener is attached
        // before the close call, and the result is whatever RnPageHelper.closePage returns.
        RnWindow window = RnWindowFactory.get(windowToken);
        if (window == null) {
            return false;
        }
        window.setWindowListener(windowListener);
        return RnPageHelper.closePage(context, windowToken);
    }

    @Override
    public void sendEventToRN(Activity context, String event, String data, String windowToken) {
        RnWindow window = RnWindowFactory.get(windowToken);
        // Events for an unknown token are dropped without any error.
        if (window != null) {
            window.sendEvent(event, data);
        }
    }

    @Override
    public void updateGameConfig(Activity context, GmUploadInfo info) {
        // Only these three fields are copied, into static InviteState fields that other helpers
        // read.
        InviteState.roleId = info.roleId;
        InviteState.roleName = info.roleName;
        InviteState.serverId = info.serverId;
    }

    @Override
    public void initBundlePackages(Activity context) {
        BrnBundleManager.preloadBundles(false);
    }

    @Override
    public void invitationPreBind(Activity context) {
        Intent intent = context.getIntent();
        // routedIntent is compared by reference, so repeated calls on the same activity intent
        // skip the router, while a new launch intent with data is routed again.
        if (intent != null && intent.getData() != null && intent != routedIntent) {
            routedIntent = intent;
            InviteRouter router = new InviteRouter();
            router.init(Router.build(context, intent.getDataString()), InviteBindMgr.class.getName());
            router.openInvite(context);
        }
        // The code is checked after routing, so one found in the link counts. Each call sends
        // exactly one of the two pre-bind requests.
        if (!TextUtils.isEmpty(InviteState.getInvitationCode())) {
            RnConfigManager.preBindInvitationV2(INVITE_SOURCE);
        } else {
            RnConfigManager.preBindInvitation(INVITE_SOURCE);
        }
    }

    @Override
    public void gameHomeDidLoadWithRoleId(Activity context, GmUploadInfo info) {
        // Role data is stored before the home-show scene fetch; no callback is wanted, hence null.
        updateGameConfig(context, info);
        RnConfigManager.fetchActivitiesForScene(RnConfigManager.HOME_SHOW_SCENE_ID, null);
    }

    @Override
    public void gameWarDidFinish(Activity context) {
        RnConfigManager.fetchActivitiesForScene(RnConfigManager.WAR_END_SCENE_ID, null);
    }

    @Override
    public void queryActivityNotify(Activity context, IConfigLoadListener callback) {
        fetchNotify(null, null, callback);
    }

    @Override
    public void queryActivityNotifyByType(Activity context, String type, IConfigLoadListener callback) {
        // The type travels in fetchNotify's sceneId slot.
        fetchNotify(type, null, callback);
    }

    @Override
    public void queryActivityNotifyById(Activity context, String id, IConfigLoadListener callback) {
        fetchNotify(null, id, callback);
    }

    /**
     * Each public query fills at most one of sceneId and ruleId, and both null asks for every
     * notify. On success the list becomes Gson JSON, with a null list sent as "[]"; on failure the
     * message passes through unchanged.
     */
    private void fetchNotify(String sceneId, String ruleId, final IConfigLoadListener listener) {
        RnConfigManager.fetchNotifyList(sceneId, ruleId, new NotifyListCallback() {
            @Override
            public void onNotifyListLoaded(List<NofitfyResponse.NotifyData> notifies) {
                listener.onSuccess(new Gson().toJson(notifies == null ? new ArrayList<>() : notifies));
            }

            @Override
            public void onFailure(String message) {
                listener.onFailed(message);
            }
        });
    }

    @Override
    public void fetchActivityUrlById(final String id, final IMarketListener markets) {
        // A cached URL is answered synchronously. Otherwise all activities are fetched with scene
        // "" and the lookup is repeated in onComplete, which can still give an empty result if the
        // id is unknown.
        String url = RnConfigManager.getActivityUrlById(id);
        if (!TextUtils.isEmpty(url)) {
            markets.onMarketUrlGet(url);
            return;
        }
        RnConfigManager.fetchActivitiesForScene("", new ActivityListCallback() {
            @Override
            public void onComplete(String response) {
                markets.onMarketUrlGet(RnConfigManager.getActivityUrlById(id));
            }

            @Override
            public void onDataLoaded(ConcurrentHashMap data) {
            }
        });
    }

    @Override
    public List<Map<String, String>> getSceneData(Activity gameActivity, String sceneKey) {
        List<Scene.SceneActivity> activities = new ArrayList<>();
        // Home-show and war-end keys read the live process maps; any other key uses the cached
        // scene activities. For example, an unknown key "shop" with no cache returns an empty
        // list.
        if (RnConfigManager.HOME_SHOW_SCENE_ID.equals(sceneKey) || RnConfigManager.WAR_END_SCENE_ID.equals(sceneKey)) {
            Map<String, ActivityProcess> processes = RnConfigManager.HOME_SHOW_SCENE_ID.equals(sceneKey)
                    ? RnConfigManager.homeShowProcesses : RnConfigManager.warEndProcesses;
            for (ActivityProcess process : processes.values()) {
                Scene.SceneActivity activity = new Scene.SceneActivity();
                activity.activityId = process.activityId;
                activity.activityUrl = process.url;
                // Processes carry no notify data, so maps built on this path never contain
                // notify_* keys.
                activity.inGameId = process.inGameId;
                activities.add(activity);
            }
        } else if (RnConfigManager.getSceneActivities(sceneKey) != null) {
            activities.addAll(RnConfigManager.getSceneActivities(sceneKey).values());
        }
        return toMaps(activities);
    }

    /**
     * Builds one HashMap per activity, and a null collection gives an empty list. activity_id,
     * activity_url and in_game_id are always present, possibly with null values. The three
     * notify_* keys are added only when notify is non-null.
     */
    private static List<Map<String, String>> toMaps(Collection<Scene.SceneActivity> activities) {
        List<Map<String, String>> result = new ArrayList<>();
        if (activities == null) {
            return result;
        }
        for (Scene.SceneActivity activity : activities) {
            Map<String, String> map = new HashMap<>();
            map.put("activity_id", activity.activityId);
            map.put("activity_url", activity.activityUrl);
            map.put("in_game_id", activity.inGameId);
            if (activity.notify != null) {
                map.put("notify_count", activity.notify.count);
                map.put("notify_type", activity.notify.type);
                map.put("notify_custom", activity.notify.custom);
            }
            result.add(map);
        }
        return result;
    }

    @Override
    public void openFaceVerify(Activity activity, String type, final IActivityListener listener) {
        // openFaceVerify passes false and openFaceCheck passes true as the last argument; this one
        // hands the whole list back as maps.
        RnConfigManager.fetchFaceActivityCheck(type, new FaceActivityCallback() {
            @Override
            public void onActivitiesLoaded(List<Scene.SceneActivity> activities) {
                listener.onMarketListGet(toMaps(activities));
            }
        }, false);
    }

    @Override
    public void openFaceCheck(Activity activity, String scripType, final IMarketListener listener) {
        RnConfigManager.fetchFaceActivityCheck(scripType, new FaceActivityCallback() {
            @Override
            public void onActivitiesLoaded(List<Scene.SceneActivity> activities) {
                // Answers with the first activity's URL, or "" when the list is null or empty.
                listener.onMarketUrlGet(activities == null || activities.isEmpty() ? "" : activities.get(0).activityUrl);
            }
        }, true);
    }

    @Override
    public void notifyIconClickSceneDid(final Activity gameActivity) {
        RnConfigManager.fetchIconClickScene(new IconClickCallback() {
            @Override
            public void onSceneLoaded(Scene scene) {
                // A null scene opens nothing. The two trailing arguments are passed as null.
                if (scene != null) {
                    BrnBundleManager.openUrl(gameActivity, scene.sceneUrl);
                }
            }
        }, null, null);
    }

    @Override
    public boolean appOpenMarketUrl(Activity context, final String string, String inGameId, final IRNPageListener iRNPageListener) {
        // Returns openUrlWithCallback's own result at once, and the callback fires later. Page and
        // window are told apart by the URL text: any URL containing "window", even inside a query
        // value, reports onWindowCreated with the result string.
        return BrnBundleManager.openUrlWithCallback(context, string, new OpenCallback() {
            @Override
            public void onSuccess(String result) {
                if (string.contains("window")) {
                    iRNPageListener.onWindowCreated(result);
                } else {
                    iRNPageListener.onPageCreated();
                }
            }

            @Override
            public void onFail(String code) {
                iRNPageListener.onFailed();
            }
        }, inGameId);
    }

    @Override
    public void registerRNUnityNotificationListener(IUnityNotificationListener iUnityNotificationListener) {
        UnityBridge.setListener(iUnityNotificationListener);
    }

    @Override
    public boolean appOpenMarketUrl(Activity context, String string) {
        // Same opening without a callback; the boolean comes straight from BrnBundleManager.
        return BrnBundleManager.openUrl(context, string);
    }

    @Override
    public void queryConfigValueByKey(Activity context, final String string, final IConfigLoadListener iConfigLoadListener) {
        // Fetches the whole key-value config on every call, then reads the one key. A failed load
        // reports a fixed message instead of a value.
        RnConfigManager.fetchKvConfigWithCallback(new ConfigLoadCallback() {
            @Override
            public void onConfigLoaded(boolean success) {
                if (success) {
                    iConfigLoadListener.onSuccess(RnConfigManager.getCpConfig(string));
                } else {
                    iConfigLoadListener.onFailed("config load failed");
                }
            }
        });
    }
}

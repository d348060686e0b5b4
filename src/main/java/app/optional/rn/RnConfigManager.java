/*
 * Caches React Native activity configuration in static, process-wide maps and fetches it from a
 * remote API. fetchKvConfigWithCallback downloads a key-value config and stores it in
 * SharedPreferences. applyRnConfigObject then parses it into parsedConfig, which sets the bundle
 * mode and feeds getCpConfig. loadActivityList and fetchActivitiesForScene both fill the same
 * maps: process maps for the home_show and war_end scenes, and per-scene activity maps for other
 * scenes. The URL lookups, isConfigEmpty and the cached face-activity path read those maps, so
 * they return empty results until a loader has run. Other methods send invitation pre-bind
 * requests and fetch icon-click scenes and notify lists.
 */
package app.optional.rn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.rn.api.IRnApi;
import com.bytedance.ttgame.rn.model.ActivityListResponse;
import com.bytedance.ttgame.rn.model.ActivityProcess;
import com.bytedance.ttgame.rn.model.NofitfyResponse;
import com.bytedance.ttgame.rn.model.PreBindResponse;
import com.bytedance.ttgame.rn.model.Scene;

import app.main.ResponseCallback;
import app.main.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so all callers in the process share one set of caches, one
 * parsed config and one in-flight KV request.
 */
public class RnConfigManager {
    private static boolean initialized = false;
    /**
     * Scene ids with special handling here. Activities of home_show and war_end are stored as
     * processes rather than in activitiesBySceneId. icon_click is the scene fetchIconClickScene
     * falls back to when given none.
     */
    public static final String ICON_CLICK_SCENE_ID = "icon_click";
    public static final String HOME_SHOW_SCENE_ID = "home_show";
    public static final String WAR_END_SCENE_ID = "war_end";

    /**
     * Channel name that collectSceneIds appends when the bundle mode is not 1 and no activity is
     * already keyed by it.
     */
    private static final String DEFAULT_SCENE_ID = "common";

    /**
     * Keyed by each activity's geckoChannelName. Only loadActivityList fills it, and
     * collectSceneIds builds its list from it.
     */
    public static ConcurrentHashMap<String, Scene.SceneActivity> activitiesByEntryId = new ConcurrentHashMap<>();
    /**
     * Keyed by activityId. Only loadActivityList fills it; clearActivityCaches empties it.
     */
    public static ConcurrentHashMap<String, Scene.SceneActivity> activitiesById = new ConcurrentHashMap<>();
    /**
     * Processes of the home_show scene. loadActivityList keys them by processId, while
     * fetchActivitiesForScene keys them by activityId, so the key depends on which loader ran
     * last.
     */
    public static ConcurrentHashMap<String, ActivityProcess> homeShowProcesses = new ConcurrentHashMap<>();
    /**
     * Processes of the war_end scene, keyed the same way as homeShowProcesses.
     */
    public static ConcurrentHashMap<String, ActivityProcess> warEndProcesses = new ConcurrentHashMap<>();
    /**
     * Scene id to a map of activityId to activity, for every scene except home_show and war_end.
     * Scenes with an empty id get no entry.
     */
    public static ConcurrentHashMap<String, ConcurrentHashMap<String, Scene.SceneActivity>> activitiesBySceneId = new ConcurrentHashMap<>();
    /**
     * The list that collectSceneIds rebuilds in place and returns. Callers that keep the returned
     * reference see later rebuilds.
     */
    public static List<String> sceneIds = new ArrayList<>();

    /**
     * Raw map of the last applied KV config. Each apply replaces it whole; getCpConfig reads its
     * "cpConfig" entry.
     */
    private static HashMap parsedConfig = new HashMap<>();

    /**
     * True from the moment a KV request is sent until its response or failure is handled. While
     * true, new fetch calls only queue their callbacks.
     */
    private static boolean requesting = false;
    /**
     * Callbacks waiting for the result of the KV request in flight. notifyPendingCallbacks drains
     * it with the outcome.
     */
    private static ArrayList<ConfigLoadCallback> pendingCallbacks = new ArrayList<>();
    /**
     * In-memory copy of the persisted KV string. null means the preferences have not been read
     * yet; after the first read it holds "" when nothing was stored.
     */
    private static String cachedKvString = null;

    public static final String DEPLOYMENT_ONLINE = "online";
    /**
     * Values for the show_type request parameter. The requests in this class send SHOW_TYPE_UNSET.
     */
    public static final int SHOW_TYPE_UNSET = -1;
    public static final int SHOW_TYPE_SINGLE = 1;
    public static final int SHOW_TYPE_MULTI = 2;

    /**
     * Starts a KV fetch whose outcome no caller waits for. If a fetch is already running, this
     * call does nothing.
     */
    public static void fetchKvConfig() {
        fetchKvConfigWithCallback(null);
    }

    /**
     * Applies the persisted config without a network call, for example at startup. The first call
     * reads SharedPreferences through getCachedKvString. An empty stored string skips parsing, so
     * parsedConfig and the bundle mode stay as they were.
     */
    public static void loadRnConfig() {
        Context context = DevConfig.getInstance().getContext();
        String kvString = getCachedKvString(context);
        if (!TextUtils.isEmpty(kvString)) {
            RnLogger.debug("KV_Config", "parse rn config begin");
            applyRnConfig(kvString);
        }
    }

    /**
     * Returns the live cached map for the scene, not a copy. The result is null for an empty id,
     * for home_show and war_end, and for any scene no loader has filled.
     */
    public static ConcurrentHashMap<String, Scene.SceneActivity> getSceneActivities(String sceneId) {
        if (!TextUtils.isEmpty(sceneId)) {
            return activitiesBySceneId.get(sceneId);
        }
        return null;
    }

    /**
     * True only when the two process maps and activitiesBySceneId are all empty.
     * activitiesByEntryId and activitiesById are not checked, so activities from scenes with an
     * empty id alone still count as empty.
     */
    public static boolean isConfigEmpty() {
        if (warEndProcesses.size() == 0 && homeShowProcesses.size() == 0 && activitiesBySceneId.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Searches home_show processes first, then war_end processes, then every scene map. The first
     * entry whose inGameId matches and whose URL is non-empty wins. For example, if "g1" maps to
     * URL A in a home_show process and to URL B in a scene, the result is A. Within one map, the
     * winner among several matches follows ConcurrentHashMap iteration order, which is
     * unspecified.
     */
    public static String getActivityUrlByGameId(String inGameId) {
        if (TextUtils.isEmpty(inGameId)) {
            return "";
        }

        // Each helper returns "" on no match, so the emptiness check decides whether to fall
        // through to the next source.
        String result = findProcessUrl(homeShowProcesses, inGameId);
        if (!TextUtils.isEmpty(result)) return result;

        result = findProcessUrl(warEndProcesses, inGameId);
        if (!TextUtils.isEmpty(result)) return result;

        for (String key : activitiesBySceneId.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                result = findActivityUrl(activitiesBySceneId.get(key), inGameId);
                if (!TextUtils.isEmpty(result)) return result;
            }
        }
        return "";
    }

    /**
     * Matches by inGameId. An entry with a matching id but an empty URL is skipped and the search
     * continues. A null map gives "".
     */
    private static String findActivityUrl(ConcurrentHashMap<String, Scene.SceneActivity> activityMap, String inGameId) {
        if (activityMap == null) return "";
        for (String key : activityMap.keySet()) {
            Scene.SceneActivity activity = activityMap.get(key);
            if (activity != null && inGameId.equals(activity.inGameId) && !TextUtils.isEmpty(activity.activityUrl)) {
                return activity.activityUrl;
            }
        }
        return "";
    }

    /**
     * Same matching rule as findActivityUrl, applied to processes and their url field.
     */
    private static String findProcessUrl(ConcurrentHashMap<String, ActivityProcess> processMap, String inGameId) {
        if (processMap == null) return "";
        for (String key : processMap.keySet()) {
            ActivityProcess process = processMap.get(key);
            if (process != null && inGameId.equals(process.inGameId) && !TextUtils.isEmpty(process.url)) {
                return process.url;
            }
        }
        return "";
    }

    /**
     * Looks the id up as a map key: war_end processes first, then home_show, then each scene map.
     * This is the reverse of the process order in getActivityUrlByGameId. The first map containing
     * the key decides the result, and its URL is returned even if it is null or empty, without
     * trying later maps.
     */
    public static String getActivityUrlById(String activityId) {
        if (!TextUtils.isEmpty(activityId)) {
            if (warEndProcesses.containsKey(activityId)) {
                ActivityProcess process = warEndProcesses.get(activityId);
                return process != null ? process.url : "";
            }

            if (homeShowProcesses.containsKey(activityId)) {
                ActivityProcess process = homeShowProcesses.get(activityId);
                return process != null ? process.url : "";
            }

            for (String key : activitiesBySceneId.keySet()) {
                if (!TextUtils.isEmpty(key)) {
                    ConcurrentHashMap<String, Scene.SceneActivity> activityMap = activitiesBySceneId.get(key);
                    if (activityMap.containsKey(activityId)) {
                        Scene.SceneActivity activity = activityMap.get(activityId);
                        if (activity != null) {
                            return activity.activityUrl;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取activity 配置
     */
    public static ConcurrentHashMap<String, Scene.SceneActivity> findSceneActivities(String sceneId) {
        // Same lookup as getSceneActivities. fetchActivitiesForScene uses it to hand the refreshed
        // scene map to its callback, which may be null.
        if (!TextUtils.isEmpty(sceneId)) {
            return activitiesBySceneId.get(sceneId);
        }
        return null;
    }

    /**
     * Reports the flag without synchronization, so it reflects the last write this thread can see.
     */
    public static boolean isRequesting() {
        return requesting;
    }

    /**
     * Coalesces KV fetches. While a request is running, the callback is queued and no new request
     * is sent. When a new request starts, callbacks still queued from before are first called with
     * true and dropped. Then this call's callback waits for the new outcome. On a successful
     * response the config is persisted and applied only when it differs from the cached string.
     */
    public static void fetchKvConfigWithCallback(final ConfigLoadCallback callback) {
        if (requesting) {
            if (callback != null) {
                pendingCallbacks.add(callback);
            }
            return;
        }
        // Set before sending, so calls arriving before the response queue instead of sending
        // duplicates.
        requesting = true;
        for (ConfigLoadCallback pendingCallback : pendingCallbacks) {
            pendingCallback.onConfigLoaded(true);
        }
        pendingCallbacks.clear();
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
        final Context context = DevConfig.getInstance().getContext();
        HashMap map = new HashMap();
        // getAppVersion returns null when the package lookup fails, in which case that null goes
        // into the query map.
        map.put("app_version", getAppVersion(context));
        map.put("app_id", DevConfig.getInstance().getAppId());
        map.put("platform", "android");
        map.put("server_id", InviteState.serverId);
        // "1" or "0" tells the server whether React Native bundles can be shown.
        map.put("rn_support", DevConfig.getInstance().isRnSupported() ? "1" : "0");
        try {
            // The token is the current time in milliseconds, encrypted by DevConfig. If encryption
            // throws, the request is still sent, just without aes_token.
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put("aes_token", DevConfig.getInstance().encrypt(timestamp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the token is kept out of the log
        HashMap logMap = new HashMap(map);
        // Removes the token from a copy, so the request map still carries it.
        logMap.remove("aes_token");
        RnLogger.debug("KV_Config", "get kv data from server : map = " + logMap.toString());
        DevConfig.getInstance().createApi(IRnApi.class).getKVConfig(map).enqueue(new ResponseCallback<String>() {
            public void onResponse(Call<String> call, ApiResponse<String> response) {
                // A null response or body skips to the end of the method and reports failure.
                if (response != null && response.body() != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.body());
                    } catch (JSONException e) {
                        RnLogger.debug("KV_Config", "parse exception happened" + e.toString());
                        e.printStackTrace();
                    }
                    // Unparsable bodies end here with false.
                    if (jsonObject == null) {
                        RnLogger.debug("KV_Config", "parse response failed");
                        RnConfigManager.requesting = false;
                        RnConfigManager.notifyPendingCallbacks(false);
                        return;
                    }
                    try {
                        // A non-zero code skips to the failure report at the end. A missing "code"
                        // or a missing or non-object "data" throws JSONException, which is logged
                        // and also reported as false.
                        if (jsonObject.getInt("code") == 0) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            SharedPreferences sharedPreferences = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE);
                            String cachedKvString = RnConfigManager.getCachedKvString(context);
                            if (dataObject != null) {
                                // Writes and reapplies only when the new data differs from the
                                // cached string. For example, an identical config leaves
                                // preferences untouched but still reports true below.
                                if (TextUtils.isEmpty(cachedKvString) || !cachedKvString.equals(dataObject.toString())) {
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putString("KVString", dataObject.toString());
                                    edit.putBoolean("success", true);
                                    // commit writes synchronously, so the string is on disk before
                                    // the callbacks run.
                                    edit.commit();
                                    RnConfigManager.applyRnConfigObject(dataObject);
                                    // Updates the in-memory copy so the next comparison uses the
                                    // new string without rereading preferences.
                                    RnConfigManager.cachedKvString = dataObject.toString();
                                    // Cleared before notifying, so a callback that starts another
                                    // fetch sends a new request instead of queueing on this
                                    // finished one.
                                    RnConfigManager.requesting = false;
                                    RnConfigManager.notifyPendingCallbacks(true);
                                    return;
                                }
                                RnConfigManager.requesting = false;
                                RnConfigManager.notifyPendingCallbacks(true);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        RnLogger.debug("KV_Config", "get data failed " + e.toString());
                        e.printStackTrace();
                    }
                }
                // Reached on every response path that did not return early: a null body, a
                // non-zero code or a JSON exception.
                RnConfigManager.requesting = false;
                RnConfigManager.notifyPendingCallbacks(false);
            }

            // Network failures report false and free the flag, so the next call sends a fresh
            // request.
            public void onFailure(Call<String> call, Throwable throwable) {
                RnLogger.debug("KV_Config", "failed : " + throwable.toString());
                RnConfigManager.requesting = false;
                RnConfigManager.notifyPendingCallbacks(false);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Copies the queue and clears it before calling out. A callback that queues itself again by
     * starting a new fetch then lands in the fresh queue. The iteration over the copy also cannot
     * fail with ConcurrentModificationException.
     */
    private static void notifyPendingCallbacks(boolean success) {
        ArrayList<ConfigLoadCallback> callbacks = new ArrayList<>();
        callbacks.addAll(pendingCallbacks);
        pendingCallbacks.clear();
        Iterator<ConfigLoadCallback> it = callbacks.iterator();
        while (it.hasNext()) {
            it.next().onConfigLoaded(success);
        }
    }

    /**
     * Lazy read of the persisted string, with "" as the default. Once the field is non-null,
     * preferences are not read again, and only a successful fetch updates it.
     */
    public static String getCachedKvString(Context context) {
        if (cachedKvString == null) {
            cachedKvString = context.getSharedPreferences("ReactKVConfig", Context.MODE_PRIVATE).getString("KVString", "");
        }
        return cachedKvString;
    }

    /**
     * Returns the versionName of this app's own package, or null if the package manager cannot
     * find it.
     */
    public static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a JSON string with RnJsonParser into parsedConfig and applies gsdkConfig.bundle_mode.
     * The mode value is cast to String and parsed as an int, so {"bundle_mode":"1"} sets mode 1.
     * Any other type, or a non-numeric string, ends in the catch block and is only logged. By then
     * parsedConfig already holds the new map.
     */
    public static void applyRnConfig(String json) {
        try {
            parsedConfig = RnJsonParser.toMap(json);
            RnLogger.debug("KV_Config", "data parsed :" + parsedConfig.size() + "   " + parsedConfig.toString());
            if (parsedConfig.containsKey("gsdkConfig")) {
                Map map = (Map) parsedConfig.get("gsdkConfig");
                if (map.containsKey("bundle_mode")) {
                    int bundleMode = Integer.parseInt((String) map.get("bundle_mode"));
                    DevConfig.getInstance().setBundleMode(bundleMode);
                }
            }
        } catch (Exception e) {
            RnLogger.error("KV_Config", e.toString());
        }
    }

    /**
     * Same steps as applyRnConfig, but for an already parsed JSONObject. The KV fetch calls it
     * after persisting new data.
     */
    public static void applyRnConfigObject(JSONObject jsonObject) {
        RnLogger.debug("KV_Config", "parse the data begin");
        try {
            parsedConfig = RnJsonParser.toMap(jsonObject);
            RnLogger.debug("KV_Config", "data parsed :" + parsedConfig.size() + "   " + parsedConfig.toString());
            if (parsedConfig.containsKey("gsdkConfig")) {
                Map map = (Map) parsedConfig.get("gsdkConfig");
                if (map.containsKey("bundle_mode")) {
                    int bundleMode = Integer.parseInt((String) map.get("bundle_mode"));
                    DevConfig.getInstance().setBundleMode(bundleMode);
                }
            }
        } catch (Exception e) {
            RnLogger.error("KV_Config", e.toString());
        }
    }

    /**
     * Rebuilds the caches from a typed activity list and returns the distinct channel names. The
     * caches are cleared only when the response has at least one scene. A null or empty list
     * leaves the previous caches and returns a new empty list. Every activity needs non-null
     * geckoChannelName and activityId, because ConcurrentHashMap rejects null keys.
     */
    public static List<String> loadActivityList(ActivityListResponse activityListResponse) {
        List<Scene> list;
        if (activityListResponse.data != null
                && activityListResponse.data.scenes != null
                && activityListResponse.data.scenes.size() > 0) {
            clearActivityCaches();
            list = activityListResponse.data.scenes;
            for (int i = 0; i < list.size(); i++) {
                Scene scene;
                if (list.get(i) != null) {
                    scene = list.get(i);
                    if (!(scene == null || scene.activities == null)) {
                        for (int i1 = 0; i1 < scene.activities.size(); i1++) {
                            Scene.SceneActivity activity = scene.activities.get(i1);
                            if (null != activity) {
                                // Every non-null activity is indexed by channel and id, whatever
                                // its scene.
                                activitiesByEntryId.put(activity.geckoChannelName, activity);
                                activitiesById.put(activity.activityId, activity);
                                // home_show and war_end activities are not added to
                                // activitiesBySceneId. Only their processes are cached, keyed by
                                // processId.
                                if (HOME_SHOW_SCENE_ID.equals(scene.sceneId) || WAR_END_SCENE_ID.equals(scene.sceneId)) {
                                    if (null != activity.processList) {
                                        for (int i2 = 0; i2 < activity.processList.size(); i2++) {
                                            ActivityProcess process = activity.processList.get(i2);
                                            if (null != process) {
                                                // Stamps the owning activity id onto each process.
                                                // The cached face-activity path reads it back as the
                                                // activity id.
                                                process.activityId = activity.activityId;
                                                if (HOME_SHOW_SCENE_ID.equals(scene.sceneId)) {
                                                    homeShowProcesses.put(process.processId, process);
                                                } else if (WAR_END_SCENE_ID.equals(scene.sceneId)) {
                                                    warEndProcesses.put(process.processId, process);
                                                }
                                            }
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(scene.sceneId)) {
                                    // Creates a scene's map on its first activity. Scenes with an
                                    // empty id are skipped here and stay only in the two index
                                    // maps.
                                    ConcurrentHashMap sceneActivities = activitiesBySceneId.get(scene.sceneId);
                                    if (sceneActivities == null) {
                                        sceneActivities = new ConcurrentHashMap();
                                        activitiesBySceneId.put(scene.sceneId, sceneActivities);
                                    }

                                    sceneActivities.put(activity.activityId, activity);
                                }
                            }
                        }
                    }
                }
            }
            // Returns the shared sceneIds list itself.
            return collectSceneIds();
        }
        return new ArrayList<>();
    }

    /**
     * Rebuilds sceneIds as the distinct channel names in activitiesByEntryId, in map iteration
     * order. For example, channels "a", "b", "a" give ["a","b"], plus "common" when the bundle
     * mode is not 1 and no activity uses "common". An empty map gives an empty list, without
     * "common".
     */
    private static List<String> collectSceneIds() {
        sceneIds.clear();
        if (activitiesByEntryId != null && activitiesByEntryId.size() > 0) {
            for (Map.Entry<String, Scene.SceneActivity> entry : activitiesByEntryId.entrySet()) {
                if (entry != null && entry.getValue() != null && !sceneIds.contains(entry.getValue().geckoChannelName)) {
                    sceneIds.add(entry.getValue().geckoChannelName);
                }
            }

            // add the common channel unless the bundle mode is 1
            if (DevConfig.getInstance().getBundleMode() != 1 && !activitiesByEntryId.containsKey(DEFAULT_SCENE_ID)) {
                sceneIds.add(DEFAULT_SCENE_ID);
            }
        }
        return sceneIds;
    }

    /**
     * Empties all five activity maps. sceneIds and parsedConfig are left as they are.
     */
    private static void clearActivityCaches() {
        if (null != activitiesByEntryId) {
            activitiesByEntryId.clear();
        }

        if (null != activitiesBySceneId) {
            activitiesBySceneId.clear();
        }

        if (null != activitiesById) {
            activitiesById.clear();
        }

        if (null != homeShowProcesses) {
            homeShowProcesses.clear();
        }

        if (null != warEndProcesses) {
            warEndProcesses.clear();
        }
    }

    /**
     * Requires a host open id from InviteState and returns silently without one. It first sends a
     * share_page_click event, then the pre-bind request built from host and guest ids.
     */
    public static void preBindInvitation(String sourceType) {

        if (TextUtils.isEmpty(InviteState.hostOpenId)) {
            return;
        }
        JSONObject params = new JSONObject();
        // If a put fails, the exception is printed and the event is sent with whatever fields were
        // already set.
        try {
            params.put("inviter_role_id", InviteState.hostRoleId);
            params.put("inviter_uid", InviteState.hostOpenId);
            params.put("invitee_did", DevConfig.getInstance().getDeviceId());
            params.put("invitee_info", sourceType);
            params.put("share_page_type", InviteState.sharePageType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent before the request and regardless of its outcome.
        DevConfig.getInstance().sendEvent("share_page_click", params);

        HashMap<String, String> preBindMap = new HashMap<>();
        preBindMap.put("host_gsdk_open_id", InviteState.hostOpenId);
        preBindMap.put("host_server_id", InviteState.hostServerId);
        preBindMap.put("host_role_id", InviteState.hostRoleId);
        preBindMap.put("guest_server_id", InviteState.serverId);
        preBindMap.put("guest_role_id", InviteState.roleId);
        preBindMap.put("activity_id", InviteState.activityId);

        // The response body is only logged, and failures are only printed. Nothing is reported
        // back to the caller.
        DevConfig.getInstance().createApi(IRnApi.class).invitationPreBind(preBindMap).enqueue(new ResponseCallback<String>() {
            @Override
            public void onResponse(Call<String> call, ApiResponse<String> response) {
                if (response != null) {
                    RnLogger.debug("gsdk_preBind", response.body());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }


    /**
     * Invitation-code variant of preBindInvitation. It returns silently without a code.
     * DevConfig.onPreBindSucceeded runs only on a response with code 0.
     */
    public static void preBindInvitationV2(String sourceType) {
        if (TextUtils.isEmpty(InviteState.getInvitationCode())) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("invitee_did", DevConfig.getInstance().getDeviceId());
            params.put("invitee_info", sourceType);
            params.put("share_page_type", InviteState.sharePageType);
            params.put("invitation_code", InviteState.getInvitationCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DevConfig.getInstance().sendEvent("share_page_click", params);

        HashMap<String, String> preBindMap = new HashMap<>();
        preBindMap.put("invitation_code", InviteState.getInvitationCode());
        preBindMap.put("server_id", InviteState.serverId);
        preBindMap.put("role_id", InviteState.roleId);

        DevConfig.getInstance().createApi(IRnApi.class).invitationPreBindV2(preBindMap).enqueue(new ResponseCallback<PreBindResponse>() {
            @Override
            public void onResponse(Call<PreBindResponse> call, ApiResponse<PreBindResponse> response) {
                // Non-zero codes and null bodies are ignored without logging.
                if (response != null && response.body() != null && response.body().code == 0) {
                    RnLogger.debug("gsdk_preBind_v2", String.valueOf(response.body().code));
                    DevConfig.getInstance().onPreBindSucceeded();
                }
            }

            @Override
            public void onFailure(Call<PreBindResponse> call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 获取 对应红点数据
     */
    public static void fetchIconClickScene(final IconClickCallback iconClickCallback, String iconSceneId, String ruleId) {

        // An empty scene id falls back to icon_click, for both the request and the matching below.
        if (TextUtils.isEmpty(iconSceneId)) {
            iconSceneId = ICON_CLICK_SCENE_ID;
        }

        // A final copy is needed because the anonymous callback cannot capture the reassigned
        // parameter.
        final String sceneIdValue = iconSceneId;

        HashMap<String, Object> map = new HashMap<>();
        map.put("deployment_type", DEPLOYMENT_ONLINE);
        map.put("show_type", SHOW_TYPE_UNSET);
        map.put("role_id", InviteState.roleId);
        map.put("server_id", InviteState.serverId);
        map.put("scene_id", sceneIdValue);
        map.put("rn_support", DevConfig.getInstance().isRnSupported() ? "1" : "0");

        // rule_id is sent only when the caller supplies one.
        if (!TextUtils.isEmpty(ruleId)) {
            map.put("rule_id", ruleId);
        }

        // As in the KV fetch, a failed encryption leaves aes_token out but still sends the
        // request.
        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put("aes_token", DevConfig.getInstance().encrypt(timestamp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        DevConfig.getInstance().createApi(IRnApi.class).getActivityListV2(map).enqueue(new ResponseCallback<ActivityListResponse>() {
            @Override
            public void onResponse(Call<ActivityListResponse> call, ApiResponse<ActivityListResponse> response) {
                // A null body or a non-zero code calls no callback at all, so the caller gets no
                // answer in that case.
                if (response != null && response.body() != null && response.body().code == 0) {
                    RnLogger.debug("gsdk_bundle", "getRedIconClickData activityList");
                    ActivityListResponse.ActivityList redIcnScenes = response.body().data;

                    if (null == redIcnScenes || redIcnScenes.scenes == null) return;

                    for (int i = 0; i < redIcnScenes.scenes.size(); i++) {
                        Scene redIcnScene = redIcnScenes.scenes.get(i);
                        if (redIcnScene == null || iconClickCallback == null) {
                            continue;
                        }

                        // Delivers the first scene whose id matches and whose URL is non-empty,
                        // then stops. If no scene matches, the callback is not called.
                        if (sceneIdValue.equals(redIcnScene.sceneId) && !TextUtils.isEmpty(redIcnScene.sceneUrl)) {
                            iconClickCallback.onSceneLoaded(redIcnScene);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivityListResponse> call, Throwable throwable) {
                throwable.printStackTrace();

                // On network failure the callback receives null, so callers must handle a null
                // scene.
                iconClickCallback.onSceneLoaded(null);
            }
        });
    }


    /**
     * fromCache false sends a V2 request and turns each matching scene into a synthetic activity.
     * fromCache true also sends a request, through fetchActivitiesForScene, which refreshes the
     * shared maps and hands back this scene's cached entries. The two branches differ when nothing
     * matches: the first delivers an empty list, the second delivers null.
     */
    public static void fetchFaceActivityCheck(final String sceneId, final FaceActivityCallback faceActivityCallback, boolean fromCache) {
        if (!fromCache) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("deployment_type", DEPLOYMENT_ONLINE);
            map.put("show_type", SHOW_TYPE_UNSET);
            map.put("role_id", InviteState.roleId);
            map.put("server_id", InviteState.serverId);
            map.put("scene_id", sceneId);
            map.put("rn_support", DevConfig.getInstance().isRnSupported() ? "1" : "0");

            try {
                String timestamp = String.valueOf(System.currentTimeMillis());
                map.put("aes_token", DevConfig.getInstance().encrypt(timestamp));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            DevConfig.getInstance().createApi(IRnApi.class).getActivityListV2(map).enqueue(new ResponseCallback<ActivityListResponse>() {
                @Override
                public void onResponse(Call<ActivityListResponse> call, ApiResponse<ActivityListResponse> response) {
                    if (response != null && response.body() != null && response.body().code == 0) {
                        RnLogger.debug("gsdk_bundle", "openFaceActivityCheck activityList");
                        ActivityListResponse.ActivityList redIcnScenes = response.body().data;
                        if (null == redIcnScenes || redIcnScenes.scenes == null) return;

                        // Built even when nothing matches, so the callback can receive an empty
                        // list rather than null.
                        List<Scene.SceneActivity> faceSceneActivityList = new ArrayList<>();
                        for (int i = 0; i < redIcnScenes.scenes.size(); i++) {
                            Scene redIcnScene = redIcnScenes.scenes.get(i);
                            if (redIcnScene == null || faceActivityCallback == null) {
                                continue;
                            }

                            if (sceneId.equals(redIcnScene.sceneId) && !TextUtils.isEmpty(redIcnScene.sceneUrl)) {
                                Scene.SceneActivity faceSceneActivity = new Scene.SceneActivity();
                                // The scene itself stands in as the activity: its id and URL fill
                                // the fields, and inGameId is left empty.
                                faceSceneActivity.activityId = redIcnScene.sceneId;
                                faceSceneActivity.activityUrl = redIcnScene.sceneUrl;
                                faceSceneActivity.inGameId = "";
                                faceSceneActivityList.add(faceSceneActivity);
                            }
                        }

                        faceActivityCallback.onActivitiesLoaded(faceSceneActivityList);
                    }
                }

                @Override
                public void onFailure(Call<ActivityListResponse> call, Throwable throwable) {
                    // On failure the callback is not called.
                    throwable.printStackTrace();
                }
            });
        } else {
            // onComplete is left empty because this path only needs the data.
            fetchActivitiesForScene(sceneId, new ActivityListCallback() {
                @Override
                public void onComplete(String response) {

                }

                @Override
                public void onDataLoaded(ConcurrentHashMap data) {
                    // A null map is possible when the scene had no entries, since
                    // findSceneActivities returns null for unknown scenes.
                    if (data == null || data.size() == 0) {
                        faceActivityCallback.onActivitiesLoaded(null);
                    } else {
                        List<Scene.SceneActivity> faceSceneActivityList = new ArrayList<>();
                        // For home_show and war_end the map values are ActivityProcess objects,
                        // and for other scenes SceneActivity objects. The cast is therefore chosen
                        // by scene id. New objects are built, so changes the receiver makes to
                        // them do not reach the cached entries.
                        if (HOME_SHOW_SCENE_ID.equals(sceneId) || WAR_END_SCENE_ID.equals(sceneId)) {
                            for (Object key : data.keySet()) {
                                ActivityProcess process = (ActivityProcess) data.get(key);
                                Scene.SceneActivity activity = new Scene.SceneActivity();
                                activity.activityUrl = process.url;
                                activity.activityId = process.activityId;
                                activity.inGameId = process.inGameId;
                                faceSceneActivityList.add(activity);
                            }
                            faceActivityCallback.onActivitiesLoaded(faceSceneActivityList);
                        } else {
                            // With an empty scene id, fetchActivitiesForScene hands over the whole
                            // parsed data, whose values are lists rather than activities. That
                            // case yields null instead.
                            if (!TextUtils.isEmpty(sceneId)) {
                                for (Object key : data.keySet()) {
                                    Scene.SceneActivity value = (Scene.SceneActivity) data.get(key);
                                    Scene.SceneActivity activity = new Scene.SceneActivity();
                                    activity.activityUrl = value.activityUrl;
                                    activity.activityId = value.activityId;
                                    activity.inGameId = value.inGameId;
                                    faceSceneActivityList.add(activity);
                                }
                                faceActivityCallback.onActivitiesLoaded(faceSceneActivityList);
                            } else {
                                faceActivityCallback.onActivitiesLoaded(null);
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Reads one string from the "cpConfig" section of the last applied KV config. An empty key, a
     * missing section or key, or a non-String value all give "".
     */
    public static String getCpConfig(String key) {
        if (TextUtils.isEmpty(key)) return "";
        if (parsedConfig.containsKey("cpConfig")) {
            HashMap cpConfig = (HashMap) parsedConfig.get("cpConfig");
            if (cpConfig.containsKey(key)) {
                Object value = cpConfig.get(key);
                if (value instanceof String) {
                    return (String) value;
                }
            }
        }
        return "";
    }

    /**
     * 请求活动列表
     */
    public static void fetchActivitiesForScene(final String sceneId, final ActivityListCallback callback) {
        // An empty scene id omits scene_id, which requests every scene and, on success, rebuilds
        // all caches. The callback's onDataLoaded runs only for code 0. onComplete(null) follows
        // every response and failure.
        HashMap<String, Object> map = new HashMap<>();
        map.put("deployment_type", DEPLOYMENT_ONLINE);
        if (!TextUtils.isEmpty(sceneId)) {
            map.put("scene_id", sceneId);
        }
        map.put("role_id", InviteState.roleId);
        map.put("server_id", InviteState.serverId);
        map.put("rn_support", DevConfig.getInstance().isRnSupported() ? "1" : "0");

        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put("aes_token", DevConfig.getInstance().encrypt(timestamp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DevConfig.getInstance().createApi(IRnApi.class).getActivityListV3(map).enqueue(new ResponseCallback<String>() {
            @Override
            public void onResponse(Call<String> call, ApiResponse<String> response) {

                // Stays null for a null body or unparsable JSON, in which case only onComplete
                // runs.
                JSONObject jsonObject = null;
                try {
                    if (response != null && response.body() != null) {
                        jsonObject = new JSONObject(response.body());
                    }
                } catch (JSONException e) {
                    RnLogger.debug("BundlePullAPI", "parse exception happened" + e.toString());
                    e.printStackTrace();
                }

                if (jsonObject != null) {
                    try {
                        int code = jsonObject.getInt("code");
                        if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            HashMap parsedInfo = RnJsonParser.toMap(data);
                            // Clears only the part matching the request, and only when data is
                            // non-empty. An empty id clears everything, home_show and war_end
                            // clear their process map, and another id clears just that scene's
                            // map. For example, a request for scene "x" leaves other scenes
                            // intact.
                            if (parsedInfo != null && parsedInfo.size() > 0) {
                                if (TextUtils.isEmpty(sceneId)) {
                                    // This also empties activitiesByEntryId and activitiesById,
                                    // which this method never refills.
                                    clearActivityCaches();
                                } else if (HOME_SHOW_SCENE_ID.equals(sceneId)) {
                                    homeShowProcesses.clear();
                                } else if (WAR_END_SCENE_ID.equals(sceneId)) {
                                    warEndProcesses.clear();
                                } else {
                                    ConcurrentHashMap<String, Scene.SceneActivity> activityConcurrentHashMap = activitiesBySceneId.get(sceneId);
                                    if (activityConcurrentHashMap != null) {
                                        activityConcurrentHashMap.clear();
                                    }
                                }

                                // Each data key is a scene id mapped to a list of item maps.
                                // Non-list values are skipped.
                                for (String key : (Set<String>) parsedInfo.keySet()) {
                                    Object value = parsedInfo.get(key);
                                    if (value instanceof ArrayList) {
                                        ArrayList arrayList = (ArrayList) value;
                                        if (arrayList == null || arrayList.size() <= 0) {
                                            continue;
                                        }
                                        for (int i = 0; i < arrayList.size(); i++) {
                                            Map<String, Object> itemMap = (Map<String, Object>) arrayList.get(i);
                                            if (itemMap != null) {
                                                Scene.SceneActivity activity = parseActivity(itemMap);
                                                if (activity == null) {
                                                    continue;
                                                }

                                                // Unlike loadActivityList, processes here are keyed
                                                // by activityId, read from the same item map.
                                                if (HOME_SHOW_SCENE_ID.equals(key) || WAR_END_SCENE_ID.equals(key)) {
                                                    ActivityProcess process = parseActivityProcess(itemMap);

                                                    if (process != null) {
                                                        if (HOME_SHOW_SCENE_ID.equals(key)) {
                                                            homeShowProcesses.put(process.activityId, process);
                                                        } else {
                                                            warEndProcesses.put(process.activityId, process);
                                                        }
                                                    }

                                                } else if (activity != null) {
                                                    // Any other key gets its own scene map, created on
                                                    // first use.
                                                    ConcurrentHashMap<String, Scene.SceneActivity> activityMap = activitiesBySceneId.get(key);
                                                    if (activityMap == null) {
                                                        activityMap = new ConcurrentHashMap<>();
                                                        activitiesBySceneId.put(key, activityMap);
                                                    }
                                                    activityMap.put(activity.activityId, activity);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The callback's data depends on the request. An empty id gets a copy
                            // of the whole parsed data, scene id to list of raw item maps.
                            // home_show and war_end get the live process map. Any other id gets
                            // the live scene map, which may be null. This runs even when the data
                            // object was empty and nothing was cleared.
                            if (TextUtils.isEmpty(sceneId)) {
                                if (callback != null) {
                                    callback.onDataLoaded(new ConcurrentHashMap(parsedInfo));
                                }
                            } else if (HOME_SHOW_SCENE_ID.equals(sceneId)) {
                                if (callback != null) {
                                    callback.onDataLoaded(homeShowProcesses);
                                }
                            } else if (WAR_END_SCENE_ID.equals(sceneId)) {
                                if (callback != null) {
                                    callback.onDataLoaded(warEndProcesses);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onDataLoaded(findSceneActivities(sceneId));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs after onDataLoaded, and also after parse failures and non-zero codes.
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                throwable.printStackTrace();

                // A failed request calls only onComplete, never onDataLoaded.
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Copies three fields from a raw item map. Each value must be a String or absent, since absent
     * keys leave the field null. processId is not set here.
     */
    public static ActivityProcess parseActivityProcess(Map<String, Object> map) {
        if (map == null) return null;

        ActivityProcess activityProcess = new ActivityProcess();
        activityProcess.activityId = (String) map.get("activity_id");
        activityProcess.url = (String) map.get("activity_url");
        activityProcess.inGameId = (String) map.get("in_game_id");

        return activityProcess;
    }

    /**
     * Builds an activity from a raw item map, with the same field rules as parseActivityProcess.
     * It returns null only for a null map.
     */
    public static Scene.SceneActivity parseActivity(Map<String, Object> map) {
        if (map == null) return null;

        Scene.SceneActivity activity = new Scene.SceneActivity();
        activity.activityId = (String) map.get("activity_id");
        activity.activityUrl = (String) map.get("activity_url");
        activity.inGameId = (String) map.get("in_game_id");

        Object notifyObj = map.get("notify");
        // Only a HashMap notify value is read. Its type, count and custom fields are cast to
        // String, and any other notify shape is ignored.
        if (notifyObj != null && notifyObj instanceof HashMap) {
            HashMap notify = (HashMap) notifyObj;
            Scene.SceneNotify sceneNotify = new Scene.SceneNotify();
            sceneNotify.type = (String) notify.get("type");
            sceneNotify.count = (String) notify.get("count");
            sceneNotify.custom = (String) notify.get("custom");
            activity.notify = sceneNotify;
        }
        return activity;
    }

    /**
     * 获取通知信息
     */
    public static void fetchNotifyList(final String sceneId, final String ruleId, final NotifyListCallback callback) {
        // scene_id and rule_id are sent only when non-empty. The callback is called with the list,
        // with null for an empty list, or through onFailure(null) on network failure.
        HashMap<String, Object> map = new HashMap<>();

        map.put("deployment_type", DEPLOYMENT_ONLINE);
        if (!TextUtils.isEmpty(sceneId)) map.put("scene_id", sceneId);
        if (!TextUtils.isEmpty(ruleId)) map.put("rule_id", ruleId);
        map.put("role_id", InviteState.roleId);
        map.put("server_id", InviteState.serverId);
        map.put("rn_support", DevConfig.getInstance().isRnSupported() ? "1" : "0");

        try {
            String timestamp = String.valueOf(System.currentTimeMillis());
            map.put("aes_token", DevConfig.getInstance().encrypt(timestamp));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        DevConfig.getInstance().createApi(IRnApi.class).getNotifyList(map).enqueue(new ResponseCallback<NofitfyResponse>() {
            @Override
            public void onResponse(Call<NofitfyResponse> call, ApiResponse<NofitfyResponse> response) {
                // A null body or a non-zero code calls neither callback method.
                if (response != null && response.body() != null && response.body().code == 0) {
                    RnLogger.debug("gsdk_bundle", "getNotifyListV3");
                    List notifies = response.body().data;
                    // An empty list is reported as null, so receivers see null for both "no data"
                    // and "empty".
                    if (null == notifies || notifies.size() == 0) {
                        callback.onNotifyListLoaded(null);
                    } else {
                        callback.onNotifyListLoaded(notifies);
                    }
                }
            }

            @Override
            public void onFailure(Call<NofitfyResponse> call, Throwable throwable) {
                throwable.printStackTrace();
                callback.onFailure(null);
            }
        });
    }

}

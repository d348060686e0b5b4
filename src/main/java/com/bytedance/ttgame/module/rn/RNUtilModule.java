/*
 * Exposes native SDK features to React Native scripts under the module name returned by getName.
 * Each @ReactMethod takes a request string, usually JSON that RnUtils turns into a Bundle or Map,
 * and most answer by invoking the script's Callback with a string built by the RnUtils
 * success/fail helpers. Most methods answer on the calling thread. UI work such as toasts, the
 * share panel, finishing an activity, page changes and bridge events is posted to the current
 * activity's UI thread. getRequest goes through getRnReq, which builds a Retrofit call for each
 * request and answers later from its asynchronous callback. Host lifecycle events are only logged.
 */
package com.bytedance.ttgame.module.rn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.bytedance.react.framework.DouYinEntryActivity;
import com.bytedance.retrofit2.Call;
import com.bytedance.ttgame.framework.module.network.IRetrofitService;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.framework.module.util.FlavorUtilKt;
import com.bytedance.ttgame.framework.module.util.StringUtil;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.api.IRnNetworkApi;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContentBuilder;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;
import com.bytedance.ttgame.module.webview.api.IWebViewService;
import com.bytedance.ttgame.rn.model.RnLoginBean;
import com.bytedance.ttgame.rn.model.RnRoleAndServerResponse;
import com.bytedance.ttgame.rn.model.RnUserInfo;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.ss.android.common.applog.NetUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.lib.AppLogNewUtils;

import app.main.MonitorUtils;
import app.main.ResponseCallback;
import app.main.ApiResponse;
import app.main.HttpMediaType;
import app.main.HttpBody;
import app.optional.rn.RnPageHelper;
import app.optional.rn.AuthClient;
import app.optional.rn.AuthClientFactory;
import app.optional.rn.AuthMessages;
import app.optional.rn.RnSdkHelper;
import app.optional.rn.UnityBridge;
import app.optional.rn.InviteState;
import app.optional.rn.UrlEncodeUtils;
import app.optional.rn.RnUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holds no state of its own beyond the React context; every constant below is static and final, so
 * calls from scripts do not affect each other through fields.
 */
public class RNUtilModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = RNUtilModule.class.getSimpleName();
    /**
     * Scripts reach this module through this exact name, so renaming it breaks every script that
     * calls into AndroidUtil.
     */
    private static final String UTIL_MODULE_NAME = "AndroidUtil";
    /**
     * Keys read from the getRequest JSON: url is the full target address, type picks GET or POST,
     * params holds a nested JSON string of request fields, and isJson set to "1" sends that string
     * as a raw JSON body.
     */
    private static final String RN_URL_KEY = "url";
    private static final String RN_TYPE_KEY = "type";
    private static final String RN_TYPE_PARAMS = "params";
    private static final String RN_CONTENT_TYPE_JSON = "isJson";

    public RNUtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here makes the React context call the onHost methods below as the hosting
        // activity resumes, pauses and is destroyed.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return UTIL_MODULE_NAME;
    }

    @ReactMethod
    public void getRequest(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getRequest, request" + rnRequest);
        // The reply reaches the script from the network callback inside getRnReq, after this
        // method has returned.
        getRnReq(rnRequest, callback, false);
    }

    @ReactMethod
    public void changePage(String rnRequest, Callback callback) {
        Timber.tag(TAG).i("call native method : changePage, request" + rnRequest);
        // A null Bundle or no attached activity is answered with fail(); on the other path no
        // callback is invoked, and the page is opened on the UI thread.
        Bundle info = RnUtils.toBundle(rnRequest);
        if (null == getCurrentActivity() || null == info) {
            callback.invoke(RnUtils.fail());
        } else {
            getCurrentActivity().runOnUiThread(() -> {
                // The activity is read again inside the runnable because the runnable runs later
                // on the UI thread, when the current activity may differ.
                final Activity activity = getCurrentActivity();
                IRNService rnService = ServiceManager.get().getService(IRNService.class);
                rnService.openPage(activity, info);
            });
        }
    }

    @ReactMethod
    public void getUserInfo(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getUserInfo, request:" + rnRequest);

        RnUserInfo rnUserInfo = new RnUserInfo();
        rnUserInfo.access_token = GameSdkConfig.getAccessToken();
        rnUserInfo.sdk_open_id = GameSdkConfig.getUniqueId();
        // channel falls back to an empty string when the SDK config has not been loaded yet, which
        // avoids a NullPointerException.
        rnUserInfo.channel =SdkCoreData.getInstance().getConfig()==null?"": SdkCoreData.getInstance().getConfig().getChannelOp();

        callback.invoke(RnUtils.successWithData(rnUserInfo));
    }

    @ReactMethod
    public void toast(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : toast, request:" + rnRequest);

        // The request string itself is the toast text, not JSON, so it is shown exactly as
        // received.
        if (TextUtils.isEmpty(rnRequest)) {
            callback.invoke(RnUtils.fail("request is empty"));
            return;
        }
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(RnUtils.fail("activity is null"));
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, rnRequest, Toast.LENGTH_SHORT).show();
            }
        });
        // Success is reported right after the toast is posted, before it is actually shown on the
        // UI thread.
        callback.invoke(RnUtils.success("toast success"));
    }

    @ReactMethod
    public void share(String arg, final Callback callback) {
        Timber.tag(TAG).i("call native method : share, request:" + arg);

        Activity activity = getCurrentActivity();
        // Expected fields are title, url, image and desc, mapped onto the share model; a missing
        // key gives null from Bundle.getString.
        Bundle map = RnUtils.toBundle(arg);
        if (null == activity || null == map) {
            callback.invoke(RnUtils.fail("request is empty"));
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                TTShareModel model = new TTShareModel.Builder()
                        .setTitle(map.getString("title"))
                        .setLinkUrl(map.getString("url"))
                        .setThumbnailUrl(map.getString("image"))
                        .setText(map.getString("desc"))
                        .setIsOnlyShareH5(true)
                        .setEventCallBack(new TTShareEventCallback.EmptyShareEventCallBack() {
                            @Override
                            public void onShareResultEvent(TTShareResult shareResult) {
                                HashMap shareInfo = new HashMap();
                                if (null != shareResult) {
                                    String type = TTShareItemType.getChannel(shareResult.shareType);
                                    Timber.tag("gsdk_rn").i("shareType");
                                    Timber.tag(TAG).i(type);
                                    shareInfo.put("channel", type);
                                    int errorCode = shareResult.errorCode;
                                    String result;
                                    if (errorCode == 10000) {
                                        result = RnUtils.successWithData(shareInfo);
                                    } else {
                                        result = RnUtils.fail(shareResult.errorMsg + shareResult.errorCode);
                                    }
                                     callback.invoke(result);
                                } else {
                                     callback.invoke(RnUtils.success());
                                }
                            }
                        })
                        .build();

                // The panel id comes from shareConfig when the SDK config exists and is empty
                // otherwise.
                TTPanelContent content = new TTPanelContentBuilder(activity)
                        .withCancelBtnText("取消")
                        .withShareContent(model)
                        .withPanelId(SdkCoreData.getInstance().getConfig() == null ? "" : SdkCoreData.getInstance().getConfig().shareConfig.panelId)
                        .build();

                IShareService shareService = ServiceManager.get().getService(IShareService.class);
                shareService.showPanel(activity, content);
            }
        });

    }

    @ReactMethod
    public void pop(String request, Callback callback) {
        Timber.tag(TAG).i("call native method : pop, request:" + request);

        final Activity activity = getCurrentActivity();
        if (activity == null) {
            callback.invoke(RnUtils.fail("activity is empty"));
            return;
        }

        // The callback is invoked on the UI thread after finish(). If no activity is attached when
        // runOnMainThread runs, the runnable is dropped and the script gets no answer.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();

                callback.invoke(RnUtils.success("pop success"));
            }
        });
    }

    @ReactMethod
    public void getCommonParams(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getCommonParams, request:" + rnRequest);
        HashMap params = new HashMap();
        // NetUtil fills the map with the shared request parameters first, so the puts below
        // override any keys of the same name.
        NetUtil.putCommonParams(params, false);
        params.put("access_token", GameSdkConfig.getAccessToken());
        params.put("sdk_language", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
        params.put("did", TeaAgent.getServerDeviceId());
        // The id depends on the build flavor: a CN flavor build sends 1781 and any other build
        // sends 1782, as a string.
        params.put("sdk_app_id", String.valueOf(FlavorUtilKt.isCnFlavor() ? 1781 : 1782));
        params.put("sdk_version", FlavorUtilKt.isCnFlavor() ? "2.8.0-rc1" : "2.8.0-rc1");
        callback.invoke(RnUtils.successWithData(params));
    }

    @ReactMethod
    public void getGameRoleAndServer(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getGameRoleAndServer, request:" + rnRequest);

        RnRoleAndServerResponse response = new RnRoleAndServerResponse();
        // Role, server and inviting-host fields are copied from the static InviteState as they
        // stand at the moment of the call.
        response.server_id = InviteState.serverId;
        response.role_id = InviteState.roleId;
        response.role_name = InviteState.roleName;
        response.friend_role_id = InviteState.hostRoleId;
        response.friend_uid = InviteState.hostOpenId;
        callback.invoke(RnUtils.successWithData(response));
    }

    @ReactMethod
    public void trackEvent(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : trackEvent, request:" + rnRequest);

        try {
            // Expects {"eventName": string, "params": object}. A parse error or a value of the
            // wrong type is only printed, and success is still returned.
            JSONObject jsonObject = new JSONObject(rnRequest);
            String eventName = (String) jsonObject.get("eventName");
            JSONObject params = (JSONObject) jsonObject.get("params");
            AppLogNewUtils.onEventV3(eventName, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RnUtils.success("trackEvent success"));
    }

    @ReactMethod
    public void isLogin(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : isLogin, request:" + rnRequest);
        RnLoginBean rnRequestBean = new RnLoginBean();
        // Login is inferred from the unique id alone: a null or empty id reports is_login false.
        rnRequestBean.is_login = !TextUtils.isEmpty(GameSdkConfig.getUniqueId());
        callback.invoke(RnUtils.successWithData(rnRequestBean));
    }

    @ReactMethod
    public void monitorEvent(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : monitorEvent, request:" + rnRequest);
        try {
            // All four keys must be present, because JSONObject.get throws otherwise. The event
            // goes to MonitorUtils first and SdkMonitorManager second, so a throw in the first
            // skips the second. Any failure is swallowed, and success is still reported.
            JSONObject jsonObject = new JSONObject(rnRequest);
            String service_name = (String) jsonObject.get("service_name");
            JSONObject category = (JSONObject) jsonObject.get("category");
            JSONObject metric = (JSONObject) jsonObject.get("metric");
            JSONObject extra_log = (JSONObject) jsonObject.get("extra_log");
            MonitorUtils.monitorEvent(service_name, category, metric, extra_log);
            SdkMonitorManager.INSTANCE.monitorEvent(service_name, category, metric, extra_log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(RnUtils.success("monitor send success"));
    }

    @ReactMethod
    public void aesEncrypt(String rnRequest, final Callback callback) {
        // the request holds the plain text, so it is not logged
        Timber.tag(TAG).i("call native method : toast, aesEncrypt");
        // Reads need_encrypt_data. If the field is missing or encryption throws, encrypt_data is
        // left out and success is still answered with the empty map.
        Bundle rnRequestBean = RnUtils.toBundle(rnRequest);
        if (rnRequestBean == null) {
            callback.invoke(RnUtils.fail("rnRequest is null"));
        } else {
            String needEncryptData = rnRequestBean.getString("need_encrypt_data");
            HashMap hashMap = new HashMap();
            try {
                if (null != needEncryptData) {
                    String encrypt = AesCbcUtils.encrypt(needEncryptData);
                    hashMap.put("encrypt_data", encrypt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.invoke(RnUtils.successWithData(hashMap));
        }
    }

    @ReactMethod
    public void aesDecrypt(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : toast, aesDecrypt:" + rnRequest);
        Bundle rnRequestBean = RnUtils.toBundle(rnRequest);
        if (rnRequestBean == null) {
            callback.invoke(RnUtils.fail("rnRequest is null"));
        } else {
            // Unlike encryption, an exception here answers fail("decrypt failed") and returns so
            // that no success follows. A missing field still answers success with an empty map.
            String needDecryptData = rnRequestBean.getString("need_decrypt_data");
            HashMap hashMap = new HashMap();
            try {
                if (null != needDecryptData) {
                    String decrypt = AesCbcUtils.decrypt(needDecryptData);
                    hashMap.put("decrypt_data", decrypt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(RnUtils.fail("decrypt failed"));
                return;
            }
            callback.invoke(RnUtils.successWithData(hashMap));
        }
    }

    @ReactMethod
    public void sendMessageToUnity(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : sendMessageToUnity, request:" + rnRequest);
        Bundle rnRequestBean = RnUtils.toBundle(rnRequest);
        if (rnRequestBean == null) {
            callback.invoke(RnUtils.fail("rnRequest is null"));
        } else {
            String eventName = rnRequestBean.getString("action");
            // params is a JSON string nested inside the request and is converted separately.
            // action becomes the event name passed to UnityBridge.createEvent.
            Map params = RnUtils.toMap(rnRequestBean.getString("params"));
            String message = rnRequestBean.getString("message");
            runOnMainThread(() -> UnityBridge.sendEvent(UnityBridge.createEvent(eventName, params, message)));
            // Success is reported at once, while the event is sent later on the UI thread.
            callback.invoke(RnUtils.success());
        }
    }
    @ReactMethod
    public void getSecretUid(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getSecretUid, request:" + rnRequest);
        Map params = new HashMap();
       // The value comes straight from RnSdkHelper.getSecretUid and is wrapped under the key
       // secretUid.
       params.put("secretUid",RnSdkHelper.getSecretUid());
        callback.invoke(RnUtils.successWithData(params));
    }
    @ReactMethod
    public void getEnv(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getEnv, request:" + rnRequest);
        Map params = new HashMap();
        String env = SdkCoreData.getInstance().getEnv();
        params.put("env",env);
        // The same server-region value is sent under both the hostLoaction and serverRegion keys.
        params.put("hostLoaction",RnSdkHelper.getServerRegion());
        params.put("serverRegion",RnSdkHelper.getServerRegion());
        callback.invoke(RnUtils.successWithData(params));
    }
    @ReactMethod
    public void openWebView(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : openWebView, request:" + rnRequest);
        Bundle rnRequestBean = RnUtils.toBundle(rnRequest);
        if (rnRequestBean == null) {
            callback.invoke(RnUtils.fail("rnRequest is null"));
        } else {
            String title = rnRequestBean.getString("title");
            String url = rnRequestBean.getString("url");
            // Bundle.getInt returns 0 when orientation is absent. The value is forwarded to the
            // web view with from_source set to rn-android, and the success path invokes no
            // callback.
            Integer orientation = rnRequestBean.getInt("orientation");
            Bundle bundle = new Bundle();
            bundle.putString("from_source", "rn-android");
            bundle.putInt("orientation", orientation);
            IWebViewService service = ServiceManager.get().getService(IWebViewService.class);
            service.showWebView(getCurrentActivity(),title,url,bundle);
        }
    }
    @ReactMethod
    public void openAccountManagementPanel(String rnRequest, final Callback callback) {
        // The request string is not read. The boolean from RnSdkHelper alone picks success or
        // fail.
        boolean result = RnSdkHelper.openAccountManagementPanel(getCurrentActivity());
        if (result){
            callback.invoke(RnUtils.success());
        }else {
            callback.invoke(RnUtils.fail());
        }
    }

    @Override
    public void onHostResume() {
        Timber.tag(TAG).i("onHostResume");
    }

    @Override
    public void onHostPause() {
        Timber.tag(TAG).i("onHostPause");
    }

    @Override
    public void onHostDestroy() {
        Timber.tag(TAG).i("onHostDestroy");
    }

    /**
     * Posts to the activity that is current at call time. With no activity attached, the runnable
     * is dropped without running.
     */
    private void runOnMainThread(Runnable runnable) {
        if (null != getCurrentActivity()) {
            getCurrentActivity().runOnUiThread(runnable);
        }
    }

    /**
     * 获取RN请求：获取的是网络请求。
     *
     * @param rnRequest rnrequest 请求内容，json格式
     * @param callback  回调方法
     */
    private void getRnReq(String rnRequest, final Callback callback, boolean rawResponse) {
        // Without a callback no reply could be delivered, so the request is not sent at all.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(rnRequest)) {
            callback.invoke(RnUtils.fail("request is empty"));
            return;
        }

        Map map = RnUtils.toMap(rnRequest);
        if (map == null) {
            callback.invoke(RnUtils.fail("request is empty"));
            return;
        }

        String type = (String) map.get(RN_TYPE_KEY);
        String url = (String) map.get(RN_URL_KEY);

        // params is itself a JSON string inside the request and is parsed a second time into the
        // field map.
        Map requestParams = RnUtils.toMap((String) map.get(RN_TYPE_PARAMS));

        // A new Retrofit instance is created for the request URL on every call, so requests to
        // different hosts do not share a base URL.
        IRnNetworkApi service = ServiceManager.get().getService(IRetrofitService.class)
                .createNewRetrofit(url).create(IRnNetworkApi.class);
        Timber.tag(TAG).d(Thread.currentThread().getName());

        String isJson = "0";
        if (map.containsKey(RN_CONTENT_TYPE_JSON)) {
            isJson = (String) map.get(RN_CONTENT_TYPE_JSON);
        }

        Call call;
        // Any type other than exactly post or POST, including a missing one, sends a GET with
        // params appended by addCommonParams. For example, url h/p with {a:1} is sent to h/p?
        // followed by the encoded pairs.
        if (!"post".equals(type) && !"POST".equals(type)) {
            call = service.getRequestGet(true, addCommonParams(url, requestParams), null, null,
                    null);
        } else {
            // POST sends params as form fields unless isJson is "1", in which case the raw params
            // string is sent unparsed as a UTF-8 JSON body.
            if (!"1".equals(isJson)) {
                call = service.getRequestPost(true, url, null, requestParams,
                        null);
            } else {
                call = service.getRequestPostJSON(true, url, null,
                        HttpBody.create(HttpMediaType.parse("application/json; charset=utf-8"),
                                (String) map.get(RN_TYPE_PARAMS)), null);
            }
        }
        try {
            call.enqueue(new ResponseCallback<String>() {
                @Override
                public void onResponse(Call<String> call, ApiResponse<String> response) {
                    // The server body string is passed straight to the script without being
                    // wrapped by the RnUtils helpers.
                    callback.invoke(response.body());

                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    callback.invoke(RnUtils.fail("network request error"));
                }
            });
        } catch (Exception e) {
            // An exception thrown while enqueuing is only printed, and the callback is not invoked
            // in that case.
            e.printStackTrace();
        }
    }

    /**
     * Appends ? when the URL has no query yet and & otherwise, then the URL-encoded pairs in map
     * iteration order. For example, a/b?x=1 gets & and a/b gets ?. Values pass through
     * String.valueOf, so a null value becomes the text null.
     */
    public String addCommonParams(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        if (sb.toString().indexOf('?') < 0) {
            sb.append("?");
        } else {
            sb.append("&");
        }
        List<Pair<String, String>> pairList = new ArrayList<Pair<String, String>>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairList.add(new Pair(entry.getKey(), String.valueOf(entry.getValue())));
        }
        sb.append(UrlEncodeUtils.format(pairList, "UTF-8"));

        return sb.toString();
    }

    @ReactMethod
    public void getDouYinAuthCode(String rnRequest, final Callback callback) {
        Timber.tag(TAG).i("call native method : getDouYinAuthCode, request:" + rnRequest);
        Bundle rnRequestBean = RnUtils.toBundle(rnRequest);
        if (rnRequestBean == null) {
            callback.invoke(RnUtils.fail("rnRequest is null"));
        } else {
            // A clientKey in the request is used first. When it is null or empty, RnUtils looks it
            // up from the current activity.
            String clientKey = rnRequestBean.getString("clientKey");
            if (StringUtil.isNullOrEmpty(clientKey)){
                clientKey = RnUtils.getClientKey(getCurrentActivity());
            }
            String scope = rnRequestBean.getString("scope");
            String state = rnRequestBean.getString("state");
            // The factory is initialized with the chosen key before a client is created for the
            // current activity.
            AuthClientFactory.init(clientKey);
            AuthClient authManager = AuthClientFactory.create(getCurrentActivity());
            AuthMessages.AuthRequest req = new AuthMessages.AuthRequest();
            req.scope = scope;
            req.state = state;
            // Names the activity that receives the authorization result. Its static callback, set
            // just below before startAuth so it is in place when the result arrives, forwards
            // authCode on success or errorMsg on failure.
            req.callerLocalEntry = "com.bytedance.react.framework.DouYinEntryActivity";
            DouYinEntryActivity.setCallback(new DouYinEntryActivity.AuthCallback() {
                @Override
                public void onSuccess(AuthMessages.AuthResponse success) {
                    Timber.tag(TAG).i("auth success，grantedPermissions：" + success.grantedPermissions);
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("authCode", success.authCode);
                    callback.invoke(RnUtils.successWithData(hashMap));
                }

                @Override
                public void onFailure(AuthMessages.AuthResponse failed) {
                    Timber.tag(TAG).i("auth failed：" + failed.grantedPermissions);
                    callback.invoke(RnUtils.fail(failed.errorMsg));
                }
            });
            authManager.startAuth(req);
        }
    }

    @ReactMethod
    public void closeRNWindow(String rnRequest, Callback callback) {
        Timber.tag(TAG).i("call native method : closeRNWindow");
        // The current page is closed on the UI thread, and success is reported there. The callback
        // may be null, so it is checked first.
        runOnMainThread(() -> {
            RnPageHelper.closePage(getCurrentActivity(), "");
            if (callback != null) {
                callback.invoke(RnUtils.success());
            }
        });
    }
}

/*
 * Tests the native modules of a page's React engine by calling their methods directly rather than
 * through JS. Before each test, a ReactPackage with one extra "GameApi" module is registered and a
 * demo page is opened. The test then takes that page's CatalystInstance and its AndroidUtil
 * module, and collects every callback answer as a string, in call order. Answers are JSON with a
 * "data" object that answer() reads after waiting. Tests index answers by position, so the number
 * of answers each call gives matters. Outside effects are checked through Robolectric shadows and
 * the event lists of the SDK test doubles.
 */
package app.optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.bytedance.react.framework.DouYinEntryActivity;
import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.modules.AuthApi;
import com.bytedance.react.framework.modules.DownloadManagerModule;
import com.bytedance.react.framework.modules.MultipeMediaModule;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.module.rn.RNUtilModule;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.bytedance.ttgame.server.GameServer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.main.MonitorUtils;

public class ModulesTest extends RnTestBase {
    private final List<String> answers = new ArrayList<>();

    /**
     * Keeps only the first argument, cast to String, because these modules answer with one JSON
     * string.
     */
    private final Callback callback = args -> answers.add((String) args[0]);

    private GReactNativeActivity page;

    private CatalystInstance engine;

    private RNUtilModule util;

    @Before
    public void openPageWithModules() throws Exception {
        // Registered before the page opens, so that page's engine includes GameApi alongside the
        // built-in modules.
        rn.registerRNAPI(new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext context) {
                return Collections.singletonList(new ReactContextBaseJavaModule(context) {
                    @Override
                    public String getName() {
                        return "GameApi";
                    }
                });
            }
        });
        page = openPage(pageUrl("rnpage", "demo", "Demo", "{}"));
        engine = catalyst(rootView(page));
        util = (RNUtilModule) engine.getNativeModule("AndroidUtil");
    }

    /** The last answer's field, after the main looper has run. */
    private Object answer(String field) throws Exception {
        waitFor(() -> !answers.isEmpty());
        JSONObject answer = new JSONObject(answers.get(answers.size() - 1));
        // An empty field returns the whole answer; otherwise it reads data.<field> of the latest
        // answer, so answer("uri") is data.uri.
        return field.isEmpty() ? answer : answer.getJSONObject("data").get(field);
    }

    @Test
    public void enginesHoldEveryModuleAndTheGamesApi() {
        // The five framework modules plus the one registered in setup.
        for (String name : new String[] {"AndroidUtil", "RouteModule", "AuthApi", "DownloadManagerModule",
                "MultiMediaModule", "GameApi"}) {
            assertNotNull(name, engine.getNativeModule(name));
        }
    }

    @Test
    public void getRequestCallsTheUrlAsAsked() throws Exception {
        String echo = server.getUrl() + GameServer.ECHO;
        // params is itself a JSON string inside the request JSON, hence the double escaping. The
        // echo shows device_id added to the query.
        util.getRequest("{\"url\":\"" + echo + "\",\"type\":\"get\",\"params\":\"{\\\"a\\\":\\\"1\\\"}\"}", callback);
        JSONObject get = (JSONObject) answer("");
        assertEquals("1", get.getJSONObject("query").getString("a"));
        assertTrue(get.getJSONObject("query").has("device_id"));

        // Uppercase POST works like post, and the params arrive form-encoded as a=2.
        util.getRequest("{\"url\":\"" + echo + "\",\"type\":\"POST\",\"params\":\"{\\\"a\\\":\\\"2\\\"}\"}", callback);
        waitFor(() -> answers.size() == 2);
        assertEquals("a=2", ((JSONObject) answer("")).getString("body"));

        // isJson "1" sends the params unchanged as a JSON body with an application/json content
        // type.
        util.getRequest("{\"url\":\"" + echo + "\",\"type\":\"post\",\"isJson\":\"1\",\"params\":\"{\\\"a\\\":3}\"}", callback);
        waitFor(() -> answers.size() == 3);
        JSONObject json = (JSONObject) answer("");
        assertEquals("{\"a\":3}", json.getString("body"));
        assertTrue(json.getString("contentType").startsWith("application/json"));

        server.setFault(GameServer.ECHO, "http");
        util.getRequest("{\"url\":\"" + echo + "\",\"type\":\"get\",\"params\":\"{}\"}", callback);
        waitFor(() -> answers.size() == 4);
        util.getRequest("", callback);
        util.getRequest("not json", callback);
        // The two bad requests are asserted without waiting, so they answer on the calling thread.
        // Both empty and non-JSON input give "request is empty".
        assertEquals(Arrays.asList(RnUtils.fail("network request error"), RnUtils.fail("request is empty"),
                RnUtils.fail("request is empty")), answers.subList(3, 6));
    }

    @Test
    public void sdkInfoComesFromTheSdkAndTheRole() throws Exception {
        GameSdkConfig.setUniqueId("u1");
        GameSdkConfig.setAccessToken("t1");
        SdkConfig sdk = new SdkConfig();
        sdk.channelOp = "gp";
        sdk.env = "boe";
        sdk.serverRegion = "sg";
        SdkCoreData.getInstance().setConfig(sdk);
        InviteState.roleId = "r1";
        // The open id is AES-encrypted and URL-encoded the way an invite link carries it.
        String openId = Uri.encode(AesCbcUtils.encrypt("open_9"));
        // Routing this link through invitationPreBind is what fills the friend fields checked
        // below.
        rn.invitationPreBind(Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("sslocal://invite?host_gsdk_open_id=" + openId + "&host_role_id=r9"))).setup().get());

        util.getUserInfo("", callback);
        // Each answer() call reads the same latest answer, here three fields of one user-info
        // reply.
        assertEquals(Arrays.asList("t1", "u1", "gp"), Arrays.asList(answer("access_token"), answer("sdk_open_id"), answer("channel")));
        util.isLogin("", callback);
        assertEquals(true, answer("is_login"));
        util.getCommonParams("", callback);
        assertEquals("t1", answer("access_token"));
        util.getGameRoleAndServer("", callback);
        // role_id comes from InviteState; friend_role_id and the decrypted friend_uid come from
        // the link.
        assertEquals(Arrays.asList("r1", "r9", "open_9"),
                Arrays.asList(answer("role_id"), answer("friend_role_id"), answer("friend_uid")));
        util.getSecretUid("", callback);
        // secretUid is the unique id encrypted with AesCbcUtils, so decrypting it gives u1 back.
        assertEquals("u1", AesCbcUtils.decrypt((String) answer("secretUid")));
        util.getEnv("", callback);
        assertEquals(Arrays.asList("boe", "sg"), Arrays.asList(answer("env"), answer("serverRegion")));
    }

    @Test
    public void eventsReachTheSdkAndTheGame() throws Exception {
        List<String> unity = new ArrayList<>();
        rn.registerRNUnityNotificationListener(unity::add);
        util.trackEvent("{\"eventName\":\"rn_click\",\"params\":{\"k\":\"v\"}}", callback);
        util.monitorEvent("{\"service_name\":\"rn_perf\",\"category\":{},\"metric\":{\"ms\":5},\"extra_log\":{}}", callback);
        // params goes in as a JSON string and reaches the listener as a nested object, as asserted
        // below.
        util.sendMessageToUnity("{\"action\":\"reward\",\"params\":\"{\\\"gold\\\":\\\"10\\\"}\",\"message\":\"hi\"}", callback);
        // Only the game listener is awaited; the tracking and monitor events are checked after it
        // arrives.
        waitFor(() -> !unity.isEmpty());

        AppLogNewUtils.Event event = AppLogNewUtils.getEvents().get(0);
        assertEquals("v", event.params.getString("k"));
        // The monitor event reaches both test doubles, with service_name carried as "service".
        assertEquals("rn_perf", MonitorUtils.getEvents().get(MonitorUtils.getEvents().size() - 1).getString("service"));
        assertEquals("rn_perf", SdkMonitorManager.INSTANCE.getEvents().get(0).getString("service"));
        JSONObject message = new JSONObject(unity.get(0));
        assertEquals("10", message.getJSONObject("params").getString("gold"));
        assertEquals("reward", message.getString("action"));
    }

    @Test
    public void aesRoundTripGivesTheTextBack() throws Exception {
        util.aesEncrypt("{\"need_encrypt_data\":\"secret text\"}", callback);
        // The encrypted answer is fed straight back into decryption.
        util.aesDecrypt("{\"need_decrypt_data\":\"" + answer("encrypt_data") + "\"}", callback);
        assertEquals("secret text", answer("decrypt_data"));
        util.aesDecrypt("[]", callback);
        // A JSON array instead of an object answers "rnRequest is null", as the third answer.
        assertEquals(RnUtils.fail("rnRequest is null"), answers.get(2));
    }

    @Test
    public void pageActionsOpenAndClose() throws Exception {
        util.toast("hello", callback);
        util.toast("", callback);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The empty toast fails without showing anything, so "hello" stays the latest toast.
        assertEquals(Arrays.asList(RnUtils.success("toast success"), RnUtils.fail("request is empty")), answers);

        util.openWebView("{\"title\":\"News\",\"url\":\"https://game.example/news\",\"orientation\":1}", callback);
        // The URL becomes the data of the started web view activity.
        assertEquals("https://game.example/news", shadowOf(page).getNextStartedActivity().getDataString());
        util.changePage("{\"url\":\"" + pageUrl("rnpage", "demo", "Other", "{}") + "\"}", callback);
        // changePage starts a new page whose module name is carried in rctModuleName.
        assertEquals("Other", shadowOf(page).getNextStartedActivity().getStringExtra("rctModuleName"));
        // the SDK's account page: only for a signed-in user, when the SDK declares it
        util.openAccountManagementPanel("", callback);
        GameSdkConfig.setUniqueId("u1");
        ComponentName panel = new ComponentName(page, Activity.class);
        ShadowPackageManager packages = shadowOf(page.getPackageManager());
        packages.addActivityIfNotPresent(panel);
        IntentFilter route = new IntentFilter(Intent.ACTION_VIEW);
        route.addCategory(Intent.CATEGORY_DEFAULT);
        route.addDataScheme("sslocal");
        route.addDataAuthority("account_management", null);
        packages.addIntentFilterForActivity(panel, route);
        util.openAccountManagementPanel("", callback);
        // The third and fourth answers are the failure without a user and the success once the
        // route exists.
        assertEquals(Arrays.asList(RnUtils.fail(), RnUtils.success()), answers.subList(2, 4));

        util.pop("", callback);
        // pop finishes the page activity and answers success.
        assertTrue(page.isFinishing());
        assertEquals(RnUtils.success("pop success"), answers.get(4));
    }

    @Test
    public void shareResultReachesTheCallback() throws Exception {
        // A blank SdkConfig is enough for the share panel to open; choosing item 0 answers code 0.
        SdkCoreData.getInstance().setConfig(new SdkConfig());
        util.share("{\"title\":\"Join\",\"url\":\"https://game.example/i\",\"desc\":\"come\"}", callback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, new JSONObject(answers.get(0)).getInt("code"));

        util.share("{\"title\":\"Join\"}", callback);
        // Cancelling with the negative button answers code -1 asynchronously, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> answers.size() == 2);
        assertEquals(-1, new JSONObject(answers.get(1)).getInt("code"));

        // without the SDK's config the panel still opens
        SdkCoreData.getInstance().setConfig(null);
        util.share("{\"title\":\"Join\"}", callback);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, new JSONObject(answers.get(2)).getInt("code"));
    }

    @Test
    public void downloadIsEnqueuedAndItsCompletionIsHandled() throws Exception {
        DownloadManagerModule downloads = (DownloadManagerModule) engine.getNativeModule("DownloadManagerModule");
        DownloadManager manager = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);

        downloads.download("https://game.example/a.apk", callback);
        downloads.download("https://game.example/b.apk", callback);
        downloads.download("", callback);
        // Each valid URL is enqueued and answered at once, and an empty URL fails.
        assertEquals(Arrays.asList(RnUtils.success(), RnUtils.success(), RnUtils.fail("download failed")), answers);
        long first = 0;
        // Request ids are not known to the test, so it probes upward from 1 for the first one,
        // with a limit of 100.
        while (shadow.getRequest(++first) == null) {
            assertTrue(first < 100);
        }
        assertEquals(2, shadow.getRequestCount());
        // Marks only the first download as complete through the system broadcast.
        page.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        shadowOf(Looper.getMainLooper()).idle();
        // the engine goes: unfinished downloads are cancelled, the completed one stays
        rootView(page).getReactInstanceManager().destroy();

        assertNotNull(shadow.getRequest(first));
        // Of the two requests, only the completed one survives the engine's destruction.
        assertEquals(1, shadow.getRequestCount());
    }

    @Test
    public void pickerAndCameraResultsComeBack() throws Exception {
        MultipeMediaModule media = (MultipeMediaModule) engine.getNativeModule("MultiMediaModule");
        ShadowActivity shadowPage = shadowOf(page);

        media.startPhotoPicker("", callback);
        ShadowActivity.IntentForResult picker = shadowPage.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        shadowPage.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        // The picker's content URI comes back unchanged.
        assertEquals("content://media/7", answer("uri"));

        media.startCamera("{\"shareDir\":false}", callback);
        // Without the CAMERA permission, startCamera answers "no permission" straight away and
        // starts nothing.
        assertEquals(RnUtils.fail("no permission"), answers.get(1));
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        media.startCamera("{\"shareDir\":false}", callback);
        ShadowActivity.IntentForResult camera = shadowPage.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The camera result carries only a 4x4 thumbnail bitmap in "data", which MediaPicker
        // saves.
        shadowPage.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // shareDir false places the saved photo in the page's internal files folder.
        assertTrue(((String) answer("uri")).contains(page.getFilesDir().getPath()));
        media.startPhotoPicker("", callback);
        // A cancelled result with null data answers "cancel" as the fourth answer.
        shadowPage.receiveResult(shadowPage.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(RnUtils.fail("cancel"), answers.get(3));
    }

    @Test
    public void douyinAuthAnswersThroughTheEntryActivity() throws Exception {
        util.getDouYinAuthCode("{\"clientKey\":\"ck_1\",\"scope\":\"user_info\",\"state\":\"s1\"}", callback);
        // Launching the entry activity completes the auth flow: it answers a non-empty code and
        // finishes.
        DouYinEntryActivity entry = launch(shadowOf(page).getNextStartedActivity());
        assertFalse(((String) answer("authCode")).isEmpty());
        assertTrue(entry.isFinishing());

        AuthApi auth = (AuthApi) engine.getNativeModule("AuthApi");
        // With the factory reset to null and an empty request, the AuthApi path answers the
        // client-key failure.
        AuthClientFactory.init(null);
        auth.getDouYinAuthCode("", callback);
        launch(shadowOf(page).getNextStartedActivity());
        assertEquals(RnUtils.fail("client key is empty"), answers.get(1));

        // An entry activity started with an empty Intent shows the error toast and finishes
        // itself.
        DouYinEntryActivity broken = Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).setup().get();
        assertEquals("intent出错啦", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }
}

/*
 * Tests the module's server-backed jobs against GameServer: KV config fetch, storage and queries,
 * scene activity lists, notifications, icon and face scenes, and invite pre-binding. Each test
 * sets the server's data or a fault, calls an IRNService method that answers asynchronously, then
 * uses waitFor until the answers arrive. It checks both the answers and the requests the server
 * recorded. One answers list is shared by the IConfigLoadListener and the URL callbacks, and a
 * listener failure is stored as "failed".
 */
package app.optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.module.rn.api.IConfigLoadListener;
import com.bytedance.ttgame.module.rn.api.model.GmUploadInfo;
import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;
import com.bytedance.ttgame.server.GameServer;
import com.ss.android.common.lib.AppLogNewUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ServerJobsTest extends RnTestBase {
    /**
     * Four scenes. home_show carries an in_game_id for lookup by game id, shop has a scene_url and
     * a notify object, and icon_click has only a scene_url, which is a page URL.
     */
    private static final String SCENES = "[{\"scene_id\":\"home_show\",\"activities\":[{\"activity_id\":\"h1\","
            + "\"activity_url\":\"url_h1\",\"in_game_id\":\"g1\"}]},"
            + "{\"scene_id\":\"war_end\",\"activities\":[{\"activity_id\":\"w1\",\"activity_url\":\"url_w1\"}]},"
            + "{\"scene_id\":\"shop\",\"scene_url\":\"url_shop\",\"activities\":[{\"activity_id\":\"s1\","
            + "\"activity_url\":\"url_s1\",\"notify\":{\"count\":\"2\",\"type\":\"red\",\"custom\":\"\"}}]},"
            + "{\"scene_id\":\"icon_click\",\"scene_url\":\"sslocal://rnpage?rctModule=demo&rctModuleName=Icon\"}]";

    /**
     * Answers in arrival order. Tests wait for its size to grow before the next step, so each
     * index belongs to one call.
     */
    private final List<String> answers = new ArrayList<>();

    private final IConfigLoadListener listener = new IConfigLoadListener() {
        @Override
        public void onSuccess(String result) {
            answers.add(result);
        }

        @Override
        public void onFailed(String message) {
            answers.add("failed");
        }
    };

    /**
     * Waits until at least count answers exist; past waitFor's limit it returns and the assertion
     * fails instead.
     */
    private void waitForAnswers(int count) {
        waitFor(() -> answers.size() >= count);
    }

    @Test
    public void kvConfigIsFetchedStoredAppliedAndQueried() throws Exception {
        // bundle_mode "0" under gsdkConfig is applied to DevConfig, and cpConfig holds the values
        // that queries read.
        server.setKvConfig(new JSONObject("{\"gsdkConfig\":{\"bundle_mode\":\"0\"},\"cpConfig\":{\"greeting\":\"hello\"}}"));
        init();
        // The fetched config is stored as a string under key "KVString" in the "ReactKVConfig"
        // preferences.
        assertTrue(game.getSharedPreferences("ReactKVConfig", 0).getString("KVString", "").contains("greeting"));
        assertEquals(0, DevConfig.getInstance().getBundleMode());
        // Index 1 is this init's request; index 0 was made by startModule's init before the config
        // was set.
        assertEquals("1128", server.requests(GameServer.KV_CONFIG).get(1).param("app_id"));

        // two queries while the config loads wait for the one request
        rn.init(game.getApplication(), config);
        rn.queryConfigValueByKey(game, "greeting", listener);
        rn.queryConfigValueByKey(game, "greeting", listener);
        waitForAnswers(2);
        assertEquals(Arrays.asList("hello", "hello"), answers);
        // Three requests in all: startModule, the first init and the re-init. The two queries add
        // none of their own.
        assertEquals(3, server.requests(GameServer.KV_CONFIG).size());

        // a later start reads the cached config; without the server, a query fails
        resetStatics();
        server.stop();
        init();
        assertEquals(0, DevConfig.getInstance().getBundleMode());
        rn.queryConfigValueByKey(game, "greeting", listener);
        waitForAnswers(3);
        // With the stored config alone and no server, the query fails rather than answering from
        // the cache.
        assertEquals("failed", answers.get(2));
    }

    @Test
    public void kvConfigServerErrorsFailTheQuery() throws Exception {
        // One round per fault kind (error code, bad JSON, HTTP error). Waiting for one more answer
        // each round keeps the answers in order.
        for (String fault : new String[] {"code", "json", "http"}) {
            server.setFault(GameServer.KV_CONFIG, fault);
            rn.queryConfigValueByKey(game, "greeting", listener);
            waitForAnswers(answers.size() + 1);
        }
        assertEquals(Arrays.asList("failed", "failed", "failed"), answers);
    }

    @Test
    public void sceneActivitiesFillTheMapsForTheRole() throws Exception {
        server.setScenes(new JSONArray(SCENES));
        GmUploadInfo info = new GmUploadInfo();
        info.roleId = "r1";
        info.serverId = "s1";

        rn.gameHomeDidLoadWithRoleId(game, info);
        waitFor(() -> !rn.getSceneData(game, "home_show").isEmpty());
        // The home load asks for scene home_show with the role and server ids from GmUploadInfo.
        GameServer.Request request = server.requests(GameServer.ACTIVITY_LIST_V3).get(0);
        assertEquals(Arrays.asList("home_show", "r1", "s1"),
                Arrays.asList(request.param("scene_id"), request.param("role_id"), request.param("server_id")));
        assertEquals("url_h1", rn.getSceneData(game, "home_show").get(0).get("activity_url"));
        // The home_show activity can also be found through its in_game_id "g1".
        assertEquals("url_h1", RnConfigManager.getActivityUrlByGameId("g1"));

        info.roleId = "r2";
        // The updated role id is used for later requests, so the war_end request carries r2.
        rn.updateGameConfig(game, info);
        rn.gameWarDidFinish(game);
        waitFor(() -> !rn.getSceneData(game, "war_end").isEmpty());
        assertEquals("r2", server.requests(GameServer.ACTIVITY_LIST_V3).get(1).param("role_id"));
        assertEquals("url_w1", RnConfigManager.getActivityUrlById("w1"));

        // not loaded yet: all scenes are fetched first
        rn.fetchActivityUrlById("s1", answers::add);
        waitForAnswers(1);
        assertEquals("url_s1", answers.get(0));
        Map<String, String> shop = rn.getSceneData(game, "shop").get(0);
        // The notify object is flattened into notify_* keys, so count "2" becomes notify_count
        // "2".
        assertEquals(Arrays.asList("s1", "2"), Arrays.asList(shop.get("activity_id"), shop.get("notify_count")));
    }

    @Test
    public void aNewActivityListDropsRemovedActivities() throws Exception {
        server.setScenes(new JSONArray("[{\"scene_id\":\"shop\",\"activities\":[{\"activity_id\":\"s1\"}]}]"));
        rn.fetchActivityUrlById("s1", answers::add);
        waitForAnswers(1);
        server.setScenes(new JSONArray("[{\"scene_id\":\"shop\",\"activities\":[{\"activity_id\":\"s2\"}]}]"));
        rn.fetchActivityUrlById("s2", answers::add);
        waitForAnswers(2);

        // The second list replaces the first, so the shop scene holds only s2 rather than both.
        assertEquals(1, rn.getSceneData(game, "shop").size());
    }

    @Test
    public void activityListErrorsGiveNoUrl() throws Exception {
        server.setScenes(new JSONArray(SCENES));
        for (String fault : new String[] {"code", "json", "http"}) {
            server.setFault(GameServer.ACTIVITY_LIST_V3, fault);
            rn.fetchActivityUrlById("s1", answers::add);
            waitForAnswers(answers.size() + 1);
        }
        // On each fault the URL callback gets an empty string, not "failed".
        assertEquals(Arrays.asList("", "", ""), answers);
    }

    @Test
    public void iconClickOpensItsScene() throws Exception {
        server.setScenes(new JSONArray(SCENES));

        // The icon_click scene_url is opened as a page, so the game starts the page activity with
        // component Icon taken from that URL.
        rn.notifyIconClickSceneDid(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);

        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Icon", page.getStringExtra("rctModuleName"));
    }

    @Test
    public void faceScenesReachTheListeners() throws Exception {
        server.setScenes(new JSONArray(SCENES));
        List<List<Map<String, String>>> lists = new ArrayList<>();

        // openFaceVerify passes the scene's list, whose first entry carries the scene_url;
        // openFaceCheck passes the activity's URL.
        rn.openFaceVerify(game, "shop", lists::add);
        rn.openFaceCheck(game, "shop", answers::add);
        waitFor(() -> lists.size() == 1 && answers.size() == 1);

        assertEquals("url_shop", lists.get(0).get(0).get("activity_url"));
        assertEquals(Arrays.asList("url_s1"), answers);
    }

    @Test
    public void notificationsAreQueriedByTypeAndId() throws Exception {
        // Two notifications with scene ids home and shop, which the type query filters on.
        server.setNotifications(new JSONArray("[{\"id\":\"n1\",\"scene_id\":\"home\",\"notify\":{\"count\":\"1\"}},"
                + "{\"id\":\"n2\",\"scene_id\":\"shop\",\"notify\":{\"count\":\"5\",\"type\":\"red\"}}]"));

        rn.queryActivityNotify(game, listener);
        waitForAnswers(1);
        rn.queryActivityNotifyByType(game, "shop", listener);
        waitForAnswers(2);
        rn.queryActivityNotifyById(game, "n1", listener);
        waitForAnswers(3);
        server.setFault(GameServer.NOTIFY_LIST, "http");
        rn.queryActivityNotify(game, listener);
        waitForAnswers(4);

        // The plain query returns both items, the type query returns only the shop item (count
        // "5"), the id query returns only n1, and the HTTP fault gives "failed".
        assertEquals(2, new JSONArray(answers.get(0)).length());
        assertEquals("5", new JSONArray(answers.get(1)).getJSONObject(0).getJSONObject("notify").getString("count"));
        assertEquals("n1", new JSONArray(answers.get(2)).getJSONObject(0).getString("id"));
        assertEquals("failed", answers.get(3));
    }

    private Activity launchedWith(String query) {
        // invitationPreBind reads the link's query from the Intent of the activity it is given.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("sslocal://invite?" + query));
        return Robolectric.buildActivity(Activity.class, launch).setup().get();
    }

    @Test
    public void inviteLinkPreBindsTheInviter() throws Exception {
        // The inviter's open id travels encrypted and URL-encoded; the pre-bind request must carry
        // the decrypted "open_9".
        String openId = URLEncoder.encode(AesCbcUtils.encrypt("open_9"), "UTF-8");
        Activity launched = launchedWith("host_gsdk_open_id=" + openId + "&host_server_id=s9&host_role_id=r9&activity_id=a1"
                + "&page_id=p3");

        rn.invitationPreBind(launched);
        waitFor(() -> !server.requests(GameServer.PRE_BIND).isEmpty());

        GameServer.Request request = server.requests(GameServer.PRE_BIND).get(0);
        assertEquals(Arrays.asList("open_9", "s9", "r9", "a1"), Arrays.asList(request.param("host_gsdk_open_id"),
                request.param("host_server_id"), request.param("host_role_id"), request.param("activity_id")));
        // The first log event is share_page_click, with the inviter's id and page_id as
        // share_page_type.
        AppLogNewUtils.Event click = AppLogNewUtils.getEvents().get(0);
        assertEquals("share_page_click", click.name);
        assertEquals(Arrays.asList("open_9", "p3"),
                Arrays.asList(click.params.getString("inviter_uid"), click.params.getString("share_page_type")));
    }

    @Test
    public void invitationCodeIsPreBoundOnceItSucceeds() throws Exception {
        // A link with invitation_code goes to PRE_BIND_V2 instead of PRE_BIND.
        Activity launched = launchedWith("invitation_code=C7&page_id=p4");

        // the server does not know the code yet: it stays for the next try
        rn.invitationPreBind(launched);
        waitFor(() -> server.requests(GameServer.PRE_BIND_V2).size() == 1);
        assertEquals("C7", InviteState.getInvitationCode());
        assertEquals("p4", AppLogNewUtils.getEvents().get(0).params.getString("share_page_type"));

        // Once the server knows C7, the next pre-bind succeeds and clears the stored code.
        server.addInvitationCode("C7");
        rn.invitationPreBind(launched);
        waitFor(() -> InviteState.getInvitationCode() == null);
        // With the code cleared, this call sends no request. Waiting for the lookup's answer idles
        // the looper before the request count is checked.
        rn.invitationPreBind(launched);
        rn.fetchActivityUrlById("none", answers::add);
        waitForAnswers(1);

        assertNull(InviteState.getInvitationCode());
        assertEquals(2, server.requests(GameServer.PRE_BIND_V2).size());
        assertEquals("C7", server.requests(GameServer.PRE_BIND_V2).get(1).param("invitation_code"));
        // Code-based pre-binding never calls the open-id endpoint.
        assertTrue(server.requests(GameServer.PRE_BIND).isEmpty());
    }
}

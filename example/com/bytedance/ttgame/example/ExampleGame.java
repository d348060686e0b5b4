/*
 * Runs the game's side of the RN module under Robolectric, with no game code involved. A local
 * GameServer serves a KV config, one scene and a bundle named demo. A bare activity uses
 * IRNService, found through ServiceManager, to init, download bundles and open a page from an
 * sslocal URL. The steps must run in this order, because each one waits for what the step before
 * leaves behind: the stored KV config, then the bundle file, then the intent for the page
 * activity. Each step prints what it saw instead of asserting it.
 */
package com.bytedance.ttgame.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.impl.R;
import com.bytedance.ttgame.server.GameServer;
import com.facebook.react.ReactRootView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The game's part, and no more: a plain game activity starts the RN module through the SDK's ServiceManager against
 * the game's server stand-in on loopback, downloads the demo bundle and opens an RN page. Robolectric is the Android
 * host. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    /**
     * Left empty so that only the calls in the test touch the RN module.
     */
    public static class GameActivity extends Activity {
    }

    @Test
    public void playTheGamesPart() throws Exception {
        GameServer server = new GameServer();
        server.start();
        server.setKvConfig(new JSONObject("{\"gsdkConfig\":{\"bundle_mode\":\"1\"},\"cpConfig\":{\"welcome\":\"hello\"}}"));
        // The scene's gecko_channel_name, demo, is also the name the bundle is served under.
        server.setScenes(new JSONArray("[{\"scene_id\":\"home_show\",\"activities\":[{\"activity_id\":\"a1\",\"gecko_channel_name\":\"demo\"}]}]"));
        server.putBundle("demo", "AppRegistry.registerComponent('Demo', () => Demo);".getBytes(StandardCharsets.UTF_8));
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        IRNService rn = ServiceManager.get().getService(IRNService.class);
        System.out.println("1. ServiceManager found IRNService: " + rn.getClass().getName());

        SdkConfig config = new SdkConfig();
        config.appId = "1128";
        config.serverUrl = server.getUrl();
        rn.init(game.getApplication(), config);
        // The KVString entry in the ReactKVConfig preferences is how the test sees that init
        // fetched and stored the KV config.
        waitFor(() -> game.getSharedPreferences("ReactKVConfig", 0).contains("KVString"));
        System.out.println("2. init against " + config.serverUrl + ": KV config stored: "
                + game.getSharedPreferences("ReactKVConfig", 0).getString("KVString", ""));

        rn.initBundlePackages(game);
        // Advances the paused main looper by two seconds, so delayed tasks posted by
        // initBundlePackages get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The expected path mirrors BundlePaths: the files dir, then react_bundles, then a folder
        // and a file named after the bundle.
        File bundle = new File(game.getFilesDir(), "react_bundles/demo/demo.bundle");
        waitFor(bundle::exists);
        System.out.println("3. initBundlePackages: bundle folder holds " + Arrays.toString(bundle.getParentFile().list())
                + " (" + bundle.length() + " bytes)");

        // The JSON params are URL-encoded so they travel as one query value; ShowClose true is
        // what the last printout checks through the close button.
        String params = URLEncoder.encode("{\"title\":\"Welcome\",\"ShowClose\":true}", "UTF-8");
        String url = "sslocal://rnpage?rctModule=demo&rctModuleName=Demo&rctModuleParams=" + params;
        boolean opened = rn.appOpenMarketUrl(game, url, "home_1", new IRNPageListener() {
            @Override
            public void onPageCreated() {
                System.out.println("   listener: onPageCreated");
            }

            @Override
            public void onWindowCreated(String viewId) {
                System.out.println("   listener: onWindowCreated " + viewId);
            }

            @Override
            public void onFailed() {
                System.out.println("   listener: onFailed");
            }
        });
        // Robolectric records a started activity instead of launching it, so the test takes the
        // intent here and builds GReactNativeActivity from it itself.
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("4. appOpenMarketUrl(" + url + ") = " + opened + ", started "
                + (started == null ? "nothing" : started.getComponent().getClassName()));

        GReactNativeActivity page = Robolectric.buildActivity(GReactNativeActivity.class, started).setup().get();
        ReactRootView root = page.findViewById(R.id.rrv_root);
        // Waits for the React context, which is not ready right after setup.
        waitFor(() -> root.getReactInstanceManager().getCurrentReactContext() != null);
        for (Object[] call : root.getReactInstanceManager().getCurrentReactContext().getCatalystInstance().getJSCalls()) {
            System.out.println("5. page JS call " + Arrays.toString(call));
        }
        System.out.println("6. page runs component " + root.getJSModuleName() + " with props " + root.getAppProperties()
                + ", close button shown: " + (page.findViewById(R.id.rn_close_iv).getVisibility() == View.VISIBLE));
        server.stop();
    }

    /**
     * Polls at most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds of
     * sleep in all. It returns quietly if the condition never holds, so only the printed output
     * shows a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Checks bundle handling end to end against the test server. Preloading downloads the common
 * bundle and each bundle named by a scene activity's channel into <bundle
 * dir>/<name>/<name>.bundle, no more than once per 30 s, and a failed download leaves no file. The
 * built-in common bundle is copied from assets. ReactBundleLoader's preloaded engines are handed
 * to pages, kept through GC, destroyed on unload and kept after a page closes in bundle mode 2.
 * The main looper is advanced by hand with idleFor, and background work is polled with waitFor.
 */
package app.optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.ttgame.server.GameServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

public class BundleTest extends RnTestBase {
    /**
     * One scene whose two activities name the channels demo and shop; these channel names decide
     * which bundles get downloaded.
     */
    private static final String SCENES = "[{\"scene_id\":\"shop\",\"activities\":[{\"activity_id\":\"s1\","
            + "\"gecko_channel_name\":\"demo\"},{\"activity_id\":\"s2\",\"gecko_channel_name\":\"shop\"}]}]";

    /**
     * For example, "demo" maps to <bundle dir>/demo/demo.bundle.
     */
    private static File bundleFile(String name) {
        return new File(BundlePaths.getBundleDir(), name + "/" + name + ".bundle");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Common-bundle mode, the scenes, and "<name> script" served for each name. */
    private void serve(String... names) throws Exception {
        DevConfig.getInstance().setBundleMode(0);
        server.setScenes(new JSONArray(SCENES));
        for (String name : names) {
            server.putBundle(name, (name + " script").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void preload() {
        rn.initBundlePackages(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for both the request count and the common file, since downloads finish off the
        // main thread.
        waitFor(() -> server.requests().size() == 5 && bundleFile("common").exists());
    }

    @Test
    public void bundleListIsDownloadedIntoTheBundleFolderOnce() throws Exception {
        serve("demo", "shop", "common");

        preload();
        waitFor(() -> bundleFile("demo").exists() && bundleFile("shop").exists());
        assertEquals("demo script", read(bundleFile("demo")));
        assertEquals("shop script", read(bundleFile("shop")));
        assertEquals("common script", read(bundleFile("common")));
        // common is requested once even though preloading covers it, so a single download serves
        // it.
        assertEquals(1, server.requests(GameServer.BUNDLE_PREFIX + "common").size());

        // a second call within 30 s does nothing
        rn.initBundlePackages(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A single activity-list request shows the repeat call fetched nothing.
        assertEquals(1, server.requests(GameServer.ACTIVITY_LIST_V2).size());

        // 30 s later a new name joins the running updater's queue
        Field lastLoadTime = BrnBundleManager.class.getDeclaredField("lastLoadTime");
        lastLoadTime.setAccessible(true);
        // Backdates the private static timestamp by 31 s, just past the 30 s window, instead of
        // sleeping.
        lastLoadTime.set(null, System.currentTimeMillis() - 31000);
        // Swaps the second activity's channel from shop to news, so news is the new name.
        server.setScenes(new JSONArray(SCENES.replace("shop\"}]", "news\"}]")));
        server.putBundle("news", "news script".getBytes(StandardCharsets.UTF_8));
        rn.initBundlePackages(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> bundleFile("news").exists());
        assertEquals("news script", read(bundleFile("news")));
    }

    @Test
    public void failedDownloadsLeaveNoBundle() throws Exception {
        serve("demo", "common");
        server.setFault(GameServer.BUNDLE_PREFIX + "demo", "http");

        preload();

        assertFalse(bundleFile("demo").exists());
        // shop was never served, so its download fails too and no file appears.
        assertFalse(bundleFile("shop").exists());
        assertTrue(bundleFile("common").exists());
    }

    @Test
    public void copyCommonBundleCopiesTheBuiltInOne() throws Exception {
        rn.copyCommonBundle(game);

        // The exact text of the built-in asset, which is ready straight after the copy.
        assertEquals("var ReactNative = {};\n", read(bundleFile("common")));
        assertTrue(BrnRuntimeLoader.isBundleReady("common"));
    }

    /** The loader's holder of a preloaded engine. */
    @SuppressWarnings("unchecked")
    private static BrnRuntimeLoader.ManagerHolder preloaded(String name) throws Exception {
        // Reads the loader's private static map of preloaded holders, keyed by bundle name.
        Field field = ReactBundleLoader.class.getDeclaredField("instances");
        field.setAccessible(true);
        return ((Map<String, BrnRuntimeLoader.ManagerHolder>) field.get(null)).get(name);
    }

    @Test
    public void preloadedEngineIsTakenByThePage() throws Exception {
        // An unknown name gives false and starts nothing; demo gives true.
        assertFalse(ReactBundleLoader.getInstance().loadBundle("missing", game, true));
        assertTrue(ReactBundleLoader.getInstance().loadBundle("demo", game, true));
        BrnRuntimeLoader.ManagerHolder holder = preloaded("demo");
        // The engine counts as loaded once it has a React context.
        waitFor(() -> holder.manager.getCurrentReactContext() != null);

        GReactNativeActivity page = openPage(pageUrl("rnpage", "demo", "Demo", "{}"));

        assertSame(holder.manager, rootView(page).getReactInstanceManager());
        // The page took the holder out of the map rather than sharing it.
        assertNull(preloaded("demo"));
    }

    @Test
    public void preloadedEngineOutlivesGarbageCollection() {
        ReactBundleLoader.getInstance().loadBundle("demo", game, true);
        // The engine still being there after gc shows the loader keeps a strong reference to it.
        System.gc();

        assertNotNull(ReactBundleLoader.getInstance().takeManager("demo", true));
    }

    @Test
    public void unloadDestroysThePreloadedEngine() throws Exception {
        ReactBundleLoader.getInstance().loadBundle("demo", game, true);
        BrnRuntimeLoader.ManagerHolder holder = preloaded("demo");
        waitFor(() -> holder.manager.getCurrentReactContext() != null);

        ReactBundleLoader.unloadBundle("demo");

        assertNull(holder.manager.getCurrentReactContext());
        assertNull(preloaded("demo"));
    }

    @Test
    public void closingAPagePreloadsAsTheBundleModeSays() throws Exception {
        DevConfig.getInstance().setBundleMode(2);
        rn.appOpenMarketUrl(game, pageUrl("rnpage", "demo", "Demo", "{}"));
        ActivityController<GReactNativeActivity> page = Robolectric.buildActivity(GReactNativeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();

        // Tearing the page down is what triggers the new preload in mode 2.
        page.pause().stop().destroy();

        assertNotNull(preloaded("demo"));
    }
}

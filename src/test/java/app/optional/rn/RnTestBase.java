/*
 * Shared Robolectric setup for the RN tests. Before each test it clears the module's static state
 * through reflection, starts a GameServer, builds a plain Activity as the game, gets IRNService
 * and inits it against the server URL. It then drops the loader caches, the downloaded bundle
 * directory and the recorded log events, and after each test it stops the server. Helpers open
 * pages by URL, wait by idling the main looper, and read an engine's recorded JS calls and the
 * rn_error log events that the subclasses assert on.
 */
package app.optional.rn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.react.framework.DouYinEntryActivity;
import com.bytedance.ttgame.core.SdkConfig;
import com.bytedance.ttgame.framework.module.spi.ServiceManager;
import com.bytedance.ttgame.module.rn.api.IRNPageListener;
import com.bytedance.ttgame.module.rn.api.IRNService;
import com.bytedance.ttgame.module.rn.impl.R;
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig;
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData;
import com.bytedance.ttgame.server.GameServer;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.ss.android.common.lib.AppLogNewUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * A game's start of the module for each test: the game's server stand-in, IRNService from the ServiceManager,
 * init with the server's address; the module's static state is reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RnTestBase {
    protected GameServer server;
    protected IRNService rn;
    protected SdkConfig config;
    protected Activity game;
    /**
     * Listener callbacks in arrival order; tests compare the whole list, so both order and count
     * matter.
     */
    protected final List<String> pageEvents = new ArrayList<>();
    /**
     * Records each callback as a string; onWindowCreated records the view id itself.
     */
    protected final IRNPageListener pageListener = new IRNPageListener() {
        @Override
        public void onPageCreated() {
            pageEvents.add("created");
        }

        @Override
        public void onWindowCreated(String viewId) {
            pageEvents.add(viewId);
        }

        @Override
        public void onFailed() {
            pageEvents.add("failed");
        }
    };

    @Before
    public void startModule() throws Exception {
        // Runs before anything starts, so state left in static fields by an earlier test in the
        // same JVM cannot leak into this init.
        resetStatics();
        server = new GameServer();
        server.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        rn = ServiceManager.get().getService(IRNService.class);
        config = new SdkConfig();
        // Sent to the server as app_id; ServerJobsTest checks this value on the KV request.
        config.appId = "1128";
        config.serverUrl = server.getUrl();
        init();
        // after init: the loader's paths need the context
        setStatic(BrnRuntimeLoader.class, "commonManagerCache", null);
        setStatic(BrnRuntimeLoader.class, "businessManagerCache", null);
        // Removes downloaded bundles from earlier tests, so only the bundles a test writes itself
        // exist.
        deleteAll(BundlePaths.getBundleDir());
        AppLogNewUtils.clearEvents();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Tests call this again after changing config. It returns once RnConfigManager stops
     * requesting, or when waitFor gives up.
     */
    protected void init() {
        rn.init(game.getApplication(), config);
        waitFor(() -> !RnConfigManager.isRequesting());
    }

    protected static void resetStatics() throws Exception {
        // Restores the loading flags, caches, scene maps, windows, invite data and global SDK
        // values to their start values. Otherwise one test's server answers or opened windows
        // would be seen by the next.
        setStatic(BrnBundleManager.class, "loading", false);
        setStatic(BrnBundleManager.class, "lastLoadTime", 0L);
        setStatic(RnConfigManager.class, "requesting", false);
        setStatic(RnConfigManager.class, "cachedKvString", null);
        setStatic(RnConfigManager.class, "parsedConfig", new HashMap<>());
        setStatic(RnConfigManager.class, "pendingCallbacks", new ArrayList<>());
        RnConfigManager.activitiesByEntryId.clear();
        RnConfigManager.activitiesById.clear();
        RnConfigManager.homeShowProcesses.clear();
        RnConfigManager.warEndProcesses.clear();
        RnConfigManager.activitiesBySceneId.clear();
        RnConfigManager.sceneIds.clear();
        ((Map<?, ?>) getStatic(ReactBundleLoader.class, "instances")).clear();
        ((Map<?, ?>) getStatic(RnWindowFactory.class, "windows")).clear();
        // Sets each public field of InviteState to null with no instance, which works only while
        // those fields are static and not primitive.
        for (Field field : InviteState.class.getFields()) {
            field.set(null, null);
        }
        InviteState.setInvitationCode(null);
        // Mode 1 is the starting mode; in PageTest it loads the asset bundle on the page's own
        // engine.
        DevConfig.getInstance().setBundleMode(1);
        PackageProvider.getInstance().setReactPackage(null);
        UnityBridge.setListener(null);
        GameSdkConfig.setUniqueId("");
        GameSdkConfig.setAccessToken("");
        SdkCoreData.getInstance().setConfig(null);
        AuthClientFactory.init(null);
        DouYinEntryActivity.clearCallback();
    }

    /**
     * Looks only at fields declared by the class itself, not inherited ones; setAccessible lets
     * private fields be read.
     */
    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Deletes depth-first, because a directory can only be deleted once it is empty. For a missing
     * path, listFiles returns null and the delete just returns false.
     */
    protected static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /** Idles the main looper until done (background work posts its results there). */
    protected static void waitFor(BooleanSupplier done) {
        // At most 500 rounds of idle plus 10 ms sleep, about 5 seconds. It never fails by itself
        // on timeout; the caller's next assertion does. The last idle runs work posted after the
        // final check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String pageUrl(String host, String module, String component, String paramsJson) throws Exception {
        return "sslocal://" + host + "?rctModule=" + module + "&rctModuleName=" + component
                + "&rctModuleParams=" + URLEncoder.encode(paramsJson, "UTF-8");
    }

    protected static File putDownloadedBundle(String name, String script) throws Exception {
        // Path <bundleDir>/<name>/<name>.bundle, so "demo" gives the demo/demo.bundle path that
        // PageTest expects as the source URL.
        File file = new File(BundlePaths.getBundleDir(), name + "/" + name + ".bundle");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), script.getBytes("UTF-8"));
        return file;
    }

    /** The activity a started Intent names, built as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        // Needs an Intent with an explicit component; its class name is loaded and built with the
        // same Intent.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T openPage(String url) throws Exception {
        boolean opened = rn.appOpenMarketUrl(game, url, "in_game_1", pageListener);
        // getNextStartedActivity consumes the Intent, so the next call sees only activities
        // started later.
        Intent started = shadowOf(game).getNextStartedActivity();
        // Returns null when the service refuses the URL or starts nothing.
        return opened && started != null ? launch(started) : null;
    }

    /** The JS calls of the engine a root view runs in, once its context is ready. */
    protected static CatalystInstance catalyst(ReactRootView root) {
        waitFor(() -> root.getReactInstanceManager() != null && root.getReactInstanceManager().getCurrentReactContext() != null);
        ReactContext context = root.getReactInstanceManager().getCurrentReactContext();
        return context.getCatalystInstance();
    }

    protected static ReactRootView rootView(Activity page) {
        return page.findViewById(R.id.rrv_root);
    }

    protected static Object[] lastJsCall(ReactRootView root, String name) {
        Object[] found = null;
        // Scans every call and keeps overwriting, so the last matching call wins. Returns null
        // when no call has that name.
        for (Object[] call : catalyst(root).getJSCalls()) {
            if (name.equals(call[0])) {
                found = call;
            }
        }
        return found;
    }

    protected static List<String> errorTypes() {
        List<String> types = new ArrayList<>();
        for (AppLogNewUtils.Event event : AppLogNewUtils.getEvents()) {
            if ("rn_error".equals(event.name)) {
                // optString gives "" when error_type is missing, so such an event still takes a
                // slot in the list.
                types.add(event.params.optString("error_type"));
            }
        }
        return types;
    }
}

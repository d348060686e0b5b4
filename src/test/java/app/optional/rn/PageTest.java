/*
 * Tests opening React Native pages through the RN service under Robolectric. Each test either
 * opens a page with openPage, which calls appOpenMarketUrl and launches the started Intent, or
 * builds the page activity directly from an Intent. It then checks the JS calls recorded by the
 * page's engine, the activity's state, and the listener events and rn_error logs collected by
 * RnTestBase. rotate adds an accelerometer before the page is built, feeds it one reading and
 * returns the orientation the page requested.
 */
package app.optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.bytedance.react.framework.GReactNativeActivity;
import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.bytedance.react.framework.modules.RouteModule;
import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class PageTest extends RnTestBase {
    /**
     * Module params as JSON. opensPageByUrlThroughRnService expects title and level to arrive as
     * props and the close button to be visible with these params.
     */
    private static final String PARAMS = "{\"title\":\"Hi there\",\"level\":3,\"ShowClose\":true}";

    /**
     * Ignores its arguments; used for RouteModule calls whose callback result is not checked.
     */
    private static final Callback NO_CALLBACK = args -> { };

    @Test
    public void opensPageByUrlThroughRnService() throws Exception {
        GReactNativeActivity page = openPage(pageUrl("rnpage", "demo", "Demo", PARAMS));

        // By the time the launched page is set up, exactly one listener event has been recorded,
        // and it is "created".
        assertEquals(Arrays.asList("created"), pageEvents);
        // In a recorded JS call, index 0 is the call name that lastJsCall matches on, index 1 is
        // the component name and index 2 is the props Bundle built from the params JSON.
        Object[] run = lastJsCall(rootView(page), "AppRegistry.runApplication");
        assertEquals("Demo", run[1]);
        Bundle props = (Bundle) run[2];
        assertEquals("Hi there", props.getString("title"));
        assertEquals(3, props.getInt("level"));
        View close = page.findViewById(R.id.rn_close_iv);
        assertEquals(View.VISIBLE, close.getVisibility());
        // Clicking rn_close_iv must finish the page.
        close.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void loadsAssetAndDownloadedBundlesInEachLoadMode() throws Exception {
        String asset = "assets://react/demo/demo.bundle";
        String file = BundlePaths.getBundleDir() + "/demo/demo.bundle";
        // bundle mode -> load mode: 1 -> 0 (asset, own engine), 0 -> 1 (asset on the common engine),
        // 1 -> 2 (file, own engine), 0 -> 3 (file on the common engine copied from the assets)
        Object[][] cases = {{1, false, asset}, {0, false, asset}, {1, true, file}, {0, true, file}};
        // Each case is {bundle mode, whether a downloaded bundle is written first, expected source
        // URL}. The mode is set before openPage so the page picks its source from it.
        for (Object[] c : cases) {
            DevConfig.getInstance().setBundleMode((Integer) c[0]);
            if ((Boolean) c[1]) {
                putDownloadedBundle("demo", "AppRegistry.registerComponent('Demo')");
                // Runs after the bundle file is written and before the page opens, so the
                // file-based modes find the bundle on disk.
                rn.copyCommonBundle(game);
            }
            ReactRootView root = rootView(openPage(pageUrl("rnpage", "demo", "Demo", PARAMS)));
            String mode = Arrays.toString(c);
            assertEquals(mode, c[2], catalyst(root).getSourceURL());
            assertEquals(mode, "Hi there", ((Bundle) lastJsCall(root, "AppRegistry.runApplication")[2]).getString("title"));
            // Only bundle mode 0 is expected to emit "sm-bundle-changed"; index 1 of the emit call
            // is the event name.
            if ((Integer) c[0] == 0) {
                assertEquals(mode, "sm-bundle-changed", lastJsCall(root, "RCTDeviceEventEmitter.emit")[1]);
            }
        }
    }

    @Test
    public void malformedModuleParamsStillOpenThePage() throws Exception {
        // "%zz" is not a valid percent escape, so decoding the params fails, yet the service must
        // still accept the URL and start the page.
        assertNotNull(openPage("sslocal://rnpage?rctModule=demo&rctModuleName=Demo&rctModuleParams=%zz"));
    }

    @Test
    public void portraitUrlOpensPortraitPage() throws Exception {
        // screenOrientation "sensorPortrait" in the params makes the service start the portrait
        // subclass instead of the base page.
        assertTrue(openPage(pageUrl("rnpage", "demo", "Demo", "{\"screenOrientation\":\"sensorPortrait\"}"))
                instanceof GReactNativeActivityPortrait);
    }

    @Test
    public void degradedPageOpensH5AndCloses() throws Exception {
        // degrade=1 with a URL-encoded fallbackurl: the page starts an Intent carrying the decoded
        // URL and then finishes.
        Activity page = openPage(pageUrl("rnpage", "demo", "Demo", "{}") + "&degrade=1&fallbackurl=https%3A%2F%2Fgame.example%2Fh5");

        Intent h5 = shadowOf(page).getNextStartedActivity();
        assertEquals("https://game.example/h5", h5.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void openErrorsFailAndAreReported() throws Exception {
        // The bundle file exists but has no script, so opening module "empty" reaches the
        // empty-bundle check instead of not-found.
        putDownloadedBundle("empty", "");
        // In order: an empty URL, a URL without rctModuleName and params, a module with no bundle,
        // and a module with an empty bundle. The error types asserted below follow this order.
        String[] urls = {"", "sslocal://rnpage?rctModule=demo", pageUrl("rnpage", "missing", "Missing", "{}"),
                pageUrl("rnpage", "empty", "Empty", "{}")};
        for (String url : urls) {
            assertFalse(url, rn.appOpenMarketUrl(game, url, "", pageListener));
        }
        // SDK_INT is forced to KITKAT so opening a valid page fails as disabled. The finally block
        // restores the real level so later tests are unaffected.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            assertFalse(rn.appOpenMarketUrl(game, pageUrl("rnpage", "demo", "Demo", "{}"), "", pageListener));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Five refusals in total (four from the loop and the KITKAT case), and each reports
        // onFailed once.
        assertEquals(Arrays.asList("failed", "failed", "failed", "failed", "failed"), pageEvents);
        assertEquals(Arrays.asList("RnParamException", "RnParamException", "BundleNotFoundException",
                "BundleEmptyException", "RnDisabledException"), errorTypes());
        // A refused open starts no activity from the game.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void backPressGoesToRnThenFinishes() throws Exception {
        GReactNativeActivity page = openPage(pageUrl("rnpage", "demo", "Demo", "{}"));
        // Waits until the React context exists, so the back press reaches JS instead of a page
        // that is still loading.
        catalyst(rootView(page));

        page.onBackPressed();

        // Back press first emits a device event to JS, and the page is still finished.
        assertNotNull(lastJsCall(rootView(page), "RCTDeviceEventEmitter.emit"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuKeyOpensDevOptionsOnlyInDevMode() throws Exception {
        GReactNativeActivity page = openPage(pageUrl("rnpage", "demo", "Demo", "{}"));
        // With debug off, the menu key shows no dialog.
        page.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // debug only takes effect after init runs again with the changed config. The page is
        // reopened because the first one was built with debug off.
        config.debug = true;
        init();
        page = openPage(pageUrl("rnpage", "demo", "Demo", "{}"));
        catalyst(rootView(page));
        // onKeyUp returns true when it handles the menu key by showing the dev options dialog.
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void permissionResultReachesListenerOnResume() throws Exception {
        ActivityController<GReactNativeActivity> controller = Robolectric.buildActivity(GReactNativeActivity.class,
                pageIntent("{}")).setup();
        AtomicBoolean answered = new AtomicBoolean();
        String[] permissions = {android.Manifest.permission.CAMERA};
        // The listener stores true only when it receives request code 7.
        controller.get().requestPermissions(permissions, 7, (code, names, results) -> answered.getAndSet(code == 7));
        // A result delivered while the page is resumed does not reach the listener yet.
        controller.get().onRequestPermissionsResult(7, permissions, new int[] {0});
        assertFalse(answered.get());

        // The stored result is handed to the listener once the page goes through pause and resume.
        controller.pause().resume();
        assertTrue(answered.get());
    }

    @Test
    public void autoRotateTurnsScreenBySensorAngle() throws Exception {
        // autoRotate 2 follows landscape turns only, 1 portrait turns only
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, rotate("2", 9.8f, 0f));
        // The sign of x picks the side: +9.8 gives LANDSCAPE and -9.8 gives REVERSE_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, rotate("2", -9.8f, 0f));
        // Under mode 2, gravity along y (a portrait turn) leaves the requested orientation
        // unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, rotate("2", 0f, 9.8f));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, rotate("1", 0f, -9.8f));
    }

    private int rotate(String autoRotate, float x, float y) throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) game.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the page is built, so the page can find an accelerometer when
        // it is created.
        sensors.addSensor(accelerometer);
        GReactNativeActivity page = Robolectric.buildActivity(GReactNativeActivity.class,
                pageIntent("{\"autoRotate\":\"" + autoRotate + "\"}")).setup().get();
        // The reading is {x, y, z}; z is always 0 here.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 0f}).build());
        // Runs anything the sensor listener posted, so the orientation change is applied before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getRequestedOrientation();
    }

    @Test
    public void rotationKeepsModuleAndParams() throws Exception {
        ActivityController<GReactNativeActivity> controller = Robolectric.buildActivity(GReactNativeActivity.class,
                pageIntent(PARAMS)).setup();

        // recreate destroys the page and rebuilds it from the same Intent. The new instance must
        // run the same component with the same props.
        controller.recreate();

        Object[] run = lastJsCall(rootView(controller.get()), "AppRegistry.runApplication");
        assertEquals("Demo", run[1]);
        assertEquals("Hi there", ((Bundle) run[2]).getString("title"));
    }

    @Test
    public void routeModulePushesPagesAndGoesBack() throws Exception {
        GReactNativeActivity page = openPage(pageUrl("rnpage", "demo", "Demo", "{}"));
        // The route module comes from the engine's native modules, so the context must be ready
        // first.
        RouteModule route = (RouteModule) catalyst(rootView(page)).getNativeModule("RouteModule");

        route.push("rn://demo?a=1", NO_CALLBACK);
        Object[] run = lastJsCall(rootView(launch(shadowOf(page).getNextStartedActivity())), "AppRegistry.runApplication");
        assertEquals("demo", run[1]);
        assertEquals("1", ((Bundle) run[2]).getString("a"));
        // A query key with no value, such as "b", becomes an empty-string prop.
        route.push("rn://demo?a=1&b", NO_CALLBACK);
        run = lastJsCall(rootView(launch(shadowOf(page).getNextStartedActivity())), "AppRegistry.runApplication");
        assertEquals("", ((Bundle) run[2]).getString("b"));

        // A gmrn page URL is started from the application context rather than the page, so its
        // Intent is read from the application's shadow.
        route.push(pageUrl("gmrn", "demo", "Other", "{}"), NO_CALLBACK);
        Intent routed = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(GReactNativeActivity.class.getName(), routed.getComponent().getClassName());
        assertEquals("Other", routed.getStringExtra("rctModuleName"));

        // back finishes the page that owns the engine.
        route.back(NO_CALLBACK);
        assertTrue(page.isFinishing());
    }

    /**
     * The extras mirror the query keys that pageUrl builds. The params are passed as raw JSON,
     * without URL encoding.
     */
    private static Intent pageIntent(String params) {
        return new Intent().putExtra("rctModule", "demo").putExtra("rctModuleName", "Demo")
                .putExtra("rctModuleParams", params);
    }
}

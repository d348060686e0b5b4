/*
 * Tests React Native pages opened as windows over the game activity. openWindow opens a page
 * through appOpenMarketUrl with an rnwindow URL and takes the newest page event as the window id.
 * windowRoot uses that id to get the window's ReactRootView from RnWindowFactory. The first test
 * checks that a window root sits in the activity's content view, gets the JSON props, receives
 * only events addressed to its own id, and leaves both the view and the factory after one close.
 * The other tests close a window from its JS module and through a bundle load error, and the last
 * one also checks that the game activity is not finishing.
 */
package app.optional.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.bytedance.ttgame.module.rn.RNUtilModule;
import com.facebook.react.ReactRootView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowTest extends RnTestBase {
    /**
     * Window props as JSON. The title comes back as a string in the Bundle that
     * AppRegistry.runApplication receives.
     */
    private static final String WINDOW = "{\"title\":\"Sale\"}";

    /**
     * Records each close callback as the window id followed by the isNotPage flag, so a native
     * close of window "w1" adds "w1false".
     */
    private final List<String> closed = new ArrayList<>();

    private String openWindow() throws Exception {
        assertTrue(rn.appOpenMarketUrl(game, pageUrl("rnwindow", "demo", "Demo", WINDOW), "w", pageListener));
        // Each call opens a new window, so two calls give two different ids.
        return pageEvents.get(pageEvents.size() - 1);
    }

    private static ReactRootView windowRoot(String windowId) {
        return RnWindowFactory.get(windowId).getLoader().getRootView();
    }

    @Test
    public void windowOverGameGetsItsEventsAndCloses() throws Exception {
        String first = openWindow();
        String second = openWindow();
        ReactRootView firstRoot = windowRoot(first);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(content, firstRoot.getParent());
        assertEquals("Sale", ((android.os.Bundle) lastJsCall(firstRoot, "AppRegistry.runApplication")[2]).getString("title"));
        catalyst(windowRoot(second));

        rn.sendEventToRN(game, "score", "42", second);
        // The event names the second window's id, so the first window's JS must show no emit call
        // at all.
        assertNull(lastJsCall(firstRoot, "RCTDeviceEventEmitter.emit"));
        assertEquals(Arrays.asList("RCTDeviceEventEmitter.emit", "score", "42"),
                Arrays.asList(lastJsCall(windowRoot(second), "RCTDeviceEventEmitter.emit")));

        assertTrue(rn.closeRNWindow(game, first, isNotPage -> closed.add(first + isNotPage)));
        assertEquals(Arrays.asList(first + false), closed);
        assertNull(firstRoot.getParent());
        assertNull(RnWindowFactory.get(first));
        // A second close of the same id is refused and its callback never runs, which the size
        // check of one confirms.
        assertFalse(rn.closeRNWindow(game, first, isNotPage -> closed.add("again")));
        assertEquals(1, closed.size());
    }

    @Test
    public void jsClosesTheWindowOfItsActivity() throws Exception {
        String window = openWindow();
        RNUtilModule util = (RNUtilModule) catalyst(windowRoot(window)).getNativeModule("AndroidUtil");
        List<Object> answers = new ArrayList<>();

        // The empty id still closes the window that hosts this module's root, and the callback's
        // only answer is RnUtils.success().
        util.closeRNWindow("", args -> answers.add(args[0]));

        assertNull(RnWindowFactory.get(window));
        assertEquals(Arrays.asList(RnUtils.success()), answers);
    }

    @Test
    public void loadErrorClosesTheWindowNotTheGame() throws Exception {
        // a downloaded page on the common engine, with no common bundle in the bundle folder
        DevConfig.getInstance().setBundleMode(0);
        putDownloadedBundle("demo", "AppRegistry.registerComponent('Demo')");

        String window = openWindow();

        assertNull(RnWindowFactory.get(window));
        assertFalse(game.isFinishing());
        assertEquals(Arrays.asList("BundleEmptyException"), errorTypes());
    }
}

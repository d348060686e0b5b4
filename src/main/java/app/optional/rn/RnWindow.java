/*
 * A floating React Native window laid over a game activity. show() adds a full-size ReactRootView
 * to the activity's content view and passes it, with the module names and options, to the
 * BrnPageLoader made in the constructor. sendEvent reaches JS through that loader's instance
 * manager, so it works only once the manager has a current React context. close() drops the window
 * from RnWindowFactory, destroys the loader and then tells the optional WindowListener. The
 * constructor is package-private, so callers outside the package get windows from
 * RnWindowFactory.create.
 */
package app.optional.rn;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bytedance.ttgame.module.rn.api.WindowListener;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * desc: 显示在游戏页面之上的 RN 浮窗
 */
public class RnWindow {
    private static final String TAG = "RnWindow";

    private final Activity activity;

    private final String windowId;

    private final Bundle options;

    private final String rctModule;

    private final String rctModuleName;

    private final BrnPageLoader loader;

    private WindowListener windowListener;

    RnWindow(Activity activity, String windowId, Bundle options, String rctModule, String rctModuleName) {
        this.activity = activity;
        this.windowId = windowId;
        this.options = options;
        this.rctModule = rctModule;
        this.rctModuleName = rctModuleName;
        // The loader keeps a reference back to this window.
        this.loader = new BrnPageLoader(true, this);
    }

    public String getWindowId() {
        return windowId;
    }

    public Activity getActivity() {
        return activity;
    }

    public BrnPageLoader getLoader() {
        return loader;
    }

    public void setWindowListener(WindowListener windowListener) {
        this.windowListener = windowListener;
    }

    public void show() {
        ReactRootView rootView = new ReactRootView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The view fills the content area, and because it is added last it draws above the game
        // views already there.
        content.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loader.setRootView(rootView);
        loader.startLoad(rctModule, activity, options, rctModuleName);
    }

    public void sendEvent(String event, String data) {
        ReactInstanceManager manager = loader.getInstanceManager();
        ReactContext context = manager == null ? null : manager.getCurrentReactContext();
        // The event is dropped, not queued, when there is no manager yet or when the manager has
        // no context yet.
        if (context == null) {
            RnLogger.warn(TAG, "window " + windowId + " is not ready for " + event);
            return;
        }
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, data);
    }

    /**
     * @param isNotBRNPage 页面加载失败时关闭为 true
     */
    public void close(boolean isNotBRNPage) {
        // The window leaves the registry first, so RnWindowFactory.get and getWindows no longer
        // return it while it is being torn down.
        RnWindowFactory.remove(windowId);
        loader.destroy(activity);
        if (windowListener != null) {
            // The listener is optional; with none set, close still removes the window and destroys
            // the loader.
            windowListener.onWindowClosed(isNotBRNPage);
        }
    }
}

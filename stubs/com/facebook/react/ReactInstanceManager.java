// Stand-in for React Native's ReactInstanceManager: creates a context in the background (native modules of the
// packages, main script loaded), then on the main looper runs the waiting root views and tells its listeners.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.CatalystInstanceImpl;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final String mJSBundleFile;
    private final String mBundleAssetName;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CountDownLatch mBackgroundWorkDone = new CountDownLatch(1);
    private final List<ReactInstanceEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final List<ReactRootView> mAttachedRootViews = new ArrayList<>();
    private final DevSupportManager mDevSupportManager = new DevSupport();
    private volatile Activity mCurrentActivity;
    private volatile ReactContext mCurrentReactContext;
    private volatile boolean mHasStartedCreatingInitialContext;
    private LifecycleState mLifecycleState;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;
    private boolean mDestroyed;

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        mApplication = builder.mApplication;
        mJSBundleFile = builder.mJSBundleFile;
        mBundleAssetName = builder.mBundleAssetName;
        mPackages = new ArrayList<>(builder.mPackages);
        mUseDeveloperSupport = builder.mUseDeveloperSupport;
        mExceptionHandler = builder.mNativeModuleCallExceptionHandler;
        mLifecycleState = builder.mInitialLifecycleState;
        mCurrentActivity = builder.mCurrentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mEventListeners.add(listener);
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    /**
     * In this stub a second call returns quietly, while React Native asserts that the initial
     * context is being created for the first time.
     */
    public void createReactContextInBackground() {
        synchronized (this) {
            if (mHasStartedCreatingInitialContext) {
                return;
            }
            mHasStartedCreatingInitialContext = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ReactApplicationContext context = createReactContext();
                    if (context != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setupReactContext(context);
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    if (mExceptionHandler == null) {
                        throw e;
                    }
                    mExceptionHandler.handleException(e);
                } finally {
                    mBackgroundWorkDone.countDown();
                }
            }
        }, "create_react_context").start();
    }

    /**
     * Observation (not in RN): waits until the background part of createReactContextInBackground() is over;
     * its main-thread part is then queued on the main looper. False on timeout (or if it never started).
     */
    public boolean awaitBackgroundWork(long timeoutMillis) {
        try {
            return mBackgroundWorkDone.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** Background thread. Null when the main script could not be loaded (the failure went to the handler). */
    private ReactApplicationContext createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication, mCurrentActivity);
        context.setNativeModuleCallExceptionHandler(mExceptionHandler);
        Map<String, NativeModule> modules = new LinkedHashMap<>();
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
        CatalystInstanceImpl catalystInstance = new CatalystInstanceImpl(modules, mExceptionHandler);
        context.initializeWithInstance(catalystInstance);
        loadMainScript(context, catalystInstance);
        boolean hasMainScript = mJSBundleFile != null || mBundleAssetName != null;
        if (hasMainScript && catalystInstance.getSourceURL() == null) {
            context.destroy();
            return null;
        }
        return context;
    }

    private void loadMainScript(ReactContext context, CatalystInstanceImpl catalystInstance) {
        if (mJSBundleFile != null) {
            catalystInstance.loadScriptFromFile(mJSBundleFile, mJSBundleFile, false);
        } else if (mBundleAssetName != null) {
            catalystInstance.loadScriptFromAssets(context.getAssets(), "assets://" + mBundleAssetName, false);
        }
    }

    /** Main thread. */
    private void setupReactContext(ReactContext context) {
        if (mDestroyed) {
            context.destroy();
            return;
        }
        mCurrentReactContext = context;
        if (mLifecycleState == LifecycleState.RESUMED) {
            context.onHostResume(mCurrentActivity);
        }
        for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
            rootView.runApplication(context);
        }
        for (ReactInstanceEventListener listener : mEventListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    void attachRootView(ReactRootView rootView) {
        if (!mAttachedRootViews.contains(rootView)) {
            mAttachedRootViews.add(rootView);
        }
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            rootView.runApplication(context);
        }
    }

    void detachRootView(ReactRootView rootView) {
        mAttachedRootViews.remove(rootView);
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onHostResume(activity);
        }
    }

    /**
     * This stub ignores the activity argument, while React Native asserts that it is the current
     * activity.
     */
    public void onHostPause(Activity activity) {
        ReactContext context = mCurrentReactContext;
        if (mLifecycleState == LifecycleState.RESUMED && context != null) {
            context.onHostPause();
        }
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            if (mLifecycleState == LifecycleState.RESUMED) {
                context.onHostPause();
            }
            if (mLifecycleState != LifecycleState.BEFORE_CREATE) {
                context.onHostDestroy();
            }
        }
        mLifecycleState = LifecycleState.BEFORE_CREATE;
        mCurrentActivity = null;
        mDefaultBackButtonImpl = null;
    }

    public void onHostDestroy(Activity activity) {
        if (activity == mCurrentActivity) {
            onHostDestroy();
        }
    }

    public void destroy() {
        onHostDestroy();
        mDestroyed = true;
        ReactContext context = mCurrentReactContext;
        mCurrentReactContext = null;
        if (context != null) {
            context.destroy();
        }
        mAttachedRootViews.clear();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * React Native also emits the URI of an ACTION_VIEW intent to JS before forwarding the intent;
     * this stub only forwards it.
     */
    public void onNewIntent(Intent intent) {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.onNewIntent(mCurrentActivity, intent);
        }
    }

    /** JS is asked first (the hardwareBackPress event); no JS runs here, so the default handler always acts. */
    public void onBackPressed() {
        ReactContext context = mCurrentReactContext;
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }

    /** Both do nothing unless the manager was built with developer support, as in RN. */
    private class DevSupport implements DevSupportManager {
        /**
         * With developer support on, this stub runs the main script again on the same context,
         * while React Native reloads the bundle and builds a new context.
         */
        @Override
        public void handleReloadJS() {
            if (!mUseDeveloperSupport) {
                return;
            }
            ReactContext context = mCurrentReactContext;
            if (context == null) {
                createReactContextInBackground();
                return;
            }
            loadMainScript(context, (CatalystInstanceImpl) context.getCatalystInstance());
            for (ReactRootView rootView : new ArrayList<>(mAttachedRootViews)) {
                rootView.runApplication(context);
            }
        }

        /**
         * The dialog offers only "Reload" here, while React Native's developer menu has more
         * options.
         */
        @Override
        public void showDevOptionsDialog() {
            Activity activity = mCurrentActivity;
            if (!mUseDeveloperSupport || activity == null || activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setItems(new String[] {"Reload"}, (dialog, which) -> handleReloadJS())
                    .show();
        }
    }
}

/*
 * Finds or builds a ReactInstanceManager for one page bundle and mounts the page into a
 * ReactRootView. In release mode startLoad picks loadMode 0 to 3 from where the bundle lives and
 * the BundlePaths flags. Modes 0 and 2 use a whole-bundle manager, while modes 1 and 3 run the
 * page script inside a common runtime from BrnRuntimeLoader. Failures go through onLoadError, or
 * through degradeToH5 when setH5Url was called beforehand. destroy tears everything down and may
 * prepare the runtime for the next page.
 */
package app.optional.rn;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.react.framework.GReactNativeActivityPortrait;
import com.facebook.react.BaseReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * desc: 页面加载器 loadMode 0/1 内置包，2/3 下载包
 */

public class BrnPageLoader
{
    private static final String TAG = "BRNLayoutInit";

    /**
     * Set by whichever load path runs. destroy calls onHostDestroy and destroy on it.
     */
    ReactInstanceManager instanceManager = null;
    private ReactRootView rootView;

    public static final int ERROR_H5_DEGRADE = -2;

    public static final int ERROR_UNKNOWN = -1;

    public static final int ERROR_PAGE = -3;

    private String h5Url;

    /**
     * Stays -1 when not in release mode, in which case destroy preloads nothing.
     */
    private int loadMode = -1;

    private boolean isBuiltinBundle = false;

    private String bundleName;

    /**
     * Cleared for GReactNativeActivityPortrait hosts. It is passed as the adaptive flag to every
     * manager lookup, and takeCachedManager only hands out a holder whose flag matches.
     */
    private boolean keepPortrait = true;

    private boolean fromWindow = false;

    private RnWindow windowCallback;

    /**
     * Kept so that release can clear the listener registered on it.
     */
    private BundleProps exceptionHandler;

    /**
     * Attached to every error report sent from onLoadError.
     */
    private Bundle bundleOptions = null;

    public BrnPageLoader()
    {

    }

    /**
     * With fromWindow true, load errors close windowCallback instead of finishing the activity.
     */
    public BrnPageLoader(boolean fromWindow, RnWindow windowCallback)
    {
        this.fromWindow = fromWindow;
        this.windowCallback = windowCallback;
    }

    public void startLoad(final String name, final Activity activity, final Bundle options, final String moduleName)
    {
        this.bundleOptions = options;
        if (!RnUtils.isRnEnabled())
        {
            onLoadError(activity, new RnDisabledException());
            return;
        }
        // Outside release mode the bundle is loaded directly, which skips the presence checks and
        // leaves loadMode at -1.
        if (!BundlePaths.releaseMode)
        {
            loadWithInstance(activity, name, options, moduleName);
        }
        else
        {
            if (activity instanceof GReactNativeActivityPortrait)
            {
                keepPortrait = false;
            }
            bundleName = name;
            // A downloaded file is preferred. The bundle counts as built-in only when no file
            // exists and assets have it.
            boolean inFiles = BrnRuntimeLoader.isBundleInFiles(name);
            if (!inFiles)
            {
                if (BrnRuntimeLoader.isBundleInAssets(activity, name))
                {
                    isBuiltinBundle = true;
                }
            }
            if (isBuiltinBundle)
            {// 是内置包,根据内置包是否加载分两种
                if (BundlePaths.useCommonAsset)
                {
                    loadMode = 1;
                }
                else
                {
                    loadMode = 0;
                }
            }
            else
            {
                // 是下载包,判断文件是否存在,完整
                if (!inFiles)
                {
                    onLoadError(activity, new BundleNotFoundException());
                    return;
                }
                if (!BrnRuntimeLoader.isBundleReady(name))
                {
                    onLoadError(activity, new BundleEmptyException());
                    return;
                }
                // Downloaded bundles get mode 2 when preloadType is 1 or 2, and mode 3 otherwise.
                // Built-in bundles got mode 1 with useCommonAsset, and mode 0 otherwise.
                if(BundlePaths.preloadType == 1 || BundlePaths.preloadType == 2){
                    loadMode = 2;
                }else{
                    loadMode = 3;
                }
            }
            if (loadMode == 0 || loadMode == 2)
            {
                // A null result means no manager was ready for this name, so a fresh one is built.
                instanceManager = ReactBundleLoader.getInstance().takeManager(name, keepPortrait);
                if (instanceManager == null)
                {
                    loadWithInstance(activity, name, options, moduleName);
                }
                else
                {
                    startReactApplication(instanceManager, activity, name, options, moduleName);
                }
            }
            else if (loadMode == 1 || loadMode == 3)
            {
                // The cached common runtime is used only if it also has a handler that recorded no
                // exception. takeCachedManager has already removed it from the cache, so a
                // rejected holder is dropped and a new runtime is created below.
                BrnRuntimeLoader.ManagerHolder managerHolder = BrnRuntimeLoader.takeCachedManager(activity.getApplication(), isBuiltinBundle ? BrnRuntimeLoader.MODE_BUILTIN : BrnRuntimeLoader.MODE_DOWNLOAD, keepPortrait);
                if (managerHolder != null)
                {
                    if (managerHolder.manager != null && managerHolder.exceptionHandler != null && !managerHolder.exceptionHandler.hasException && managerHolder.manager.hasStartedCreatingInitialContext())
                    {
                        instanceManager = managerHolder.manager;
                        loadScriptOnUi(managerHolder.manager, name, activity, options, moduleName);
                        return;
                    }
                }

                // onReady fires when the new context is initialized and then loads the page
                // script. onFailed runs when the common bundle is missing; it falls back to H5,
                // and the returned holder is null.
                managerHolder = BrnRuntimeLoader.createManager(activity.getApplication(), isBuiltinBundle ? BrnRuntimeLoader.MODE_BUILTIN : BrnRuntimeLoader.MODE_DOWNLOAD, new ManagerListener()
                {
                    @Override
                    public void onReady(ReactInstanceManager manager)
                    {
                        instanceManager = manager;
                        loadScriptOnUi(manager, name, activity, options, moduleName);
                    }

                    @Override
                    public void onFailed()
                    {
                        degradeToH5(activity);
                    }
                }, keepPortrait);
                // common包不存在时为空
                if (managerHolder != null && managerHolder.exceptionHandler != null)
                {
                    // 启动的时产生的异常
                    BundleInfo bundleInfo = null;
                    try
                    {
                        bundleInfo = BundleInfoReader.read(activity, name, isBuiltinBundle);
                    }
                    catch (Exception e)
                    {

                    }
                    // The handler starts tagged as common 0.0. Retagging it with this page's name
                    // and version makes later reports name the page bundle, with version 0.0 when
                    // bundle info cannot be read.
                    String version = "0.0";
                    if (bundleInfo != null)
                    {
                        version = bundleInfo.version;
                    }
                    managerHolder.exceptionHandler.setBundleInfo(version, name);
                    BundleProps exceptionHandler = managerHolder.exceptionHandler;
                    // An exception raised during startup is reported at once. Otherwise later ones
                    // are forwarded through the listener until release clears it.
                    if (exceptionHandler.hasException)
                    {
                        onLoadError(activity, exceptionHandler.exception);
                    }
                    else
                    {
                        exceptionHandler.setExceptionListener(new ExceptionListener()
                        {
                            @Override
                            public void onException(Exception e)
                            {
                                onLoadError(activity, e);
                            }
                        });
                        this.exceptionHandler = exceptionHandler;

                    }
                }

            }
        }

    }

    /**
     * Clears the handler's listener and removes the native exception handler from the current
     * context. After that, exceptions no longer reach onLoadError.
     */
    public void release()
    {
        if (exceptionHandler != null)
        {
            exceptionHandler.clearListener();
        }
        if (instanceManager != null && instanceManager.getCurrentReactContext() != null)
        {
            instanceManager.getCurrentReactContext().setNativeModuleCallExceptionHandler(null);
        }
    }

    /**
     * Loading happens on the UI thread. Success records the load and mounts the page, and failure
     * falls back through degradeToH5.
     */
    private void loadScriptOnUi(final ReactInstanceManager manager, final String name, final Activity activity, final Bundle options, final String moduleName)
    {
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (BrnRuntimeLoader.loadBundleScript(manager, name, activity))
                {
                    RnMonitor.recordLoadSuccess();
                    startReactApplication(manager, activity, name, options, moduleName);
                }
                else
                {
                    RnLogger.error(TAG, "loadScript error");
                    degradeToH5(activity);
                }
            }
        });
    }

    /**
     * With a fallback URL set, opens it and finishes the activity, even for window pages. Without
     * one it records an error page and goes through onLoadError with BundleEmptyException.
     */
    private void degradeToH5(Activity activity)
    {
        if (!TextUtils.isEmpty(h5Url))
        {
            RnMonitor.recordLoadError(ERROR_H5_DEGRADE, "degrade h5");
            DevConfig.getInstance().openH5(activity, h5Url);
            activity.finish();
        }
        else
        {
            RnMonitor.recordLoadError(ERROR_PAGE, "error page");
            onLoadError(activity, new BundleEmptyException());
        }
    }

    /**
     * Does nothing, not even a report, when activity is null. In debug mode the screen stays open.
     * Otherwise a window is closed through close(true), or the activity is finished only if it is
     * a BaseReactActivity. The report is sent in both modes.
     */
    private void onLoadError(final Activity activity, final Exception exception)
    {
        if (activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (DevConfig.getInstance().isDebug())
                {

                }
                else
                {
                    if (fromWindow)
                    {
                        if (windowCallback != null)
                        {
                            windowCallback.close(true);
                        }
                    }
                    else
                    {
                        if (activity instanceof BaseReactActivity)
                        {
                            activity.finish();
                        }
                    }
                }
                DevConfig.getInstance().reportError(exception,bundleOptions);
            }
        });
    }

    /**
     * Builds a per-page manager for the whole bundle. A null holder, returned when release mode
     * finds no bundle, leaves the loader unchanged and sends no report. A startup exception is
     * reported and the page is not mounted.
     */
    protected void loadWithInstance(final Activity activity, final String name, final Bundle options, final String moduleName)
    {
        BrnRuntimeLoader.ManagerHolder managerHolder = BrnRuntimeLoader.createActivityManager(activity, name, name, keepPortrait);
        if (managerHolder != null)
        {
            instanceManager = managerHolder.manager;
            BundleProps exceptionHandler = managerHolder.exceptionHandler;
            if (exceptionHandler != null && exceptionHandler.hasException)
            {
                onLoadError(activity, exceptionHandler.exception);
            }
            else
            {
                if (exceptionHandler != null)
                {
                    exceptionHandler.setExceptionListener(new ExceptionListener()
                    {
                        @Override
                        public void onException(Exception e)
                        {
                            onLoadError(activity, e);
                        }
                    });
                }
                startReactApplication(instanceManager, activity, name, options, moduleName);
            }
            this.exceptionHandler = exceptionHandler;
        }
    }

    /**
     * Reuses a root view supplied through setRootView and creates one only when none exists.
     */
    protected void startReactApplication(ReactInstanceManager manager, Activity activity, String name, Bundle options, String moduleName)
    {
        if (rootView == null)
        {
            rootView = new ReactRootView(activity);
        }
        rootView.startReactApplication(manager, moduleName, options);
    }

    public ReactRootView getRootView()
    {
        return rootView;
    }

    public ReactInstanceManager getInstanceManager()
    {
        return instanceManager;
    }

    public void setH5Url(String h5Url)
    {
        this.h5Url = h5Url;
    }

    public void setRootView(ReactRootView rootView)
    {
        this.rootView = rootView;
    }

    /**
     * Skipped entirely when React Native has been disabled since loading. The root view is
     * detached from its parent before the manager is destroyed and the view unmounted. Then, if
     * the flags allow, mode 1 preloads the asset common runtime and mode 3 the downloaded one.
     * Modes 0 and 2 reload this same bundle through ReactBundleLoader.
     */
    public void destroy(Activity activity)
    {
        if (!RnUtils.isRnEnabled())
        {
            return;
        }
        if (rootView != null)
        {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
            {
                parent.removeView(rootView);
            }
        }
        release();
        if (instanceManager != null)
        {
            instanceManager.onHostDestroy(activity);
            instanceManager.destroy();
        }
        if (rootView != null)
        {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (loadMode == 1 && BundlePaths.preloadCommonOnDestroy)
        {
            Log.e("kris1", "prelod common asset");
            BrnRuntimeLoader.preloadManager(activity.getApplication(), BrnRuntimeLoader.MODE_BUILTIN, keepPortrait);
        }
        else if (loadMode == 3 && BundlePaths.preloadCommonOnDestroy)
        {
            Log.e("kris1", "prelod common file");
            BrnRuntimeLoader.preloadManager(activity.getApplication(), BrnRuntimeLoader.MODE_DOWNLOAD, keepPortrait);
        }
        else if ((loadMode == 0 || loadMode == 2) && BundlePaths.preloadBusinessOnDestroy)
        {
            Log.e("kris1", "prelod bussines file");
            ReactBundleLoader.getInstance().loadBundle(bundleName, activity, keepPortrait);
        }
    }
}

/*
 * Builds and tracks React Native runtimes. A common runtime runs react/common/common.bundle from
 * assets (MODE_BUILTIN) or the downloaded common bundle (MODE_DOWNLOAD). createManager starts one,
 * preloadManager puts one into a single per-mode cache slot, and takeCachedManager hands that slot
 * out once. loadBundleScript runs a page bundle inside such a runtime, taken from the same source
 * as the runtime, while createActivityManager builds an unstarted manager for one whole page
 * bundle. Downloads follow root/bundleDir/name/name.bundle and assets react/name/name.bundle.
 */
package app.optional.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BridgeUtil;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * desc:管理 runtime
 */
public class BrnRuntimeLoader
{
    public static final String TAG = "BRN";

    private static final String COMMON_ASSET_BUNDLE = "react" + File.separator + "common" + File.separator + "common.bundle";

    /**
     * Computed once when the class initializes, so later changes to the BundlePaths roots are not
     * reflected here.
     */
    private static final String COMMON_FILE_BUNDLE = BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + "common"
                                                     + File.separator + "common.bundle";

    public static final int MODE_BUILTIN = 0;

    public static final int MODE_DOWNLOAD = 1;

    /**
     * The class has no instance fields; all state lives in the static caches.
     */
    private static BrnRuntimeLoader instance = null;

    public static BrnRuntimeLoader getInstance()
    {
        if (instance == null)
        {
            instance = new BrnRuntimeLoader();
        }
        return instance;
    }

    /**
     * One cached holder per mode. This slot holds the asset common runtime and the next one the
     * downloaded common runtime. preloadManager fills them and takeCachedManager empties them.
     */
    private static ManagerHolder commonManagerCache = null;

    private static ManagerHolder businessManagerCache = null;

    /**
     * With isCache true, an existing cached holder is returned as is and the listener is not
     * called. A missing common bundle calls onFailed and returns null before anything is built.
     */
    private static ManagerHolder createManager(Application application, int mode, boolean isCache, final ManagerListener listener, boolean adaptiveOrientation)
    {
        ReactInstanceManagerBuilder builder = null;

        if (mode == MODE_BUILTIN)
        {
            if (commonManagerCache != null && isCache)
            {
                return commonManagerCache;
            }

            if (!isBundleInAssets(application.getApplicationContext(), "common"))
            {
                if (listener != null)
                {
                    listener.onFailed();
                }
                return null;
            }
            builder = ReactInstanceManager.builder().setApplication(application).setBundleAssetName(COMMON_ASSET_BUNDLE).setJSMainModulePath("index").addPackage(new BridgeReactPackage())
                      .addPackage(new ExtraReactPackage()).addPackage(new MainReactPackage()).addPackage(new NativeReactPackage());
        }
        else if (mode == MODE_DOWNLOAD)
        {
            if (businessManagerCache != null && isCache)
            {
                return businessManagerCache;
            }

            if (!isBundleInFiles("common"))
            {
                if (listener != null)
                {
                    listener.onFailed();
                }
                return null;
            }
            builder = ReactInstanceManager.builder().setApplication(application).setJSBundleFile(COMMON_FILE_BUNDLE).setJSMainModulePath("index").addPackage(new BridgeReactPackage())
                      .addPackage(new ExtraReactPackage()).addPackage(new MainReactPackage()).addPackage(new NativeReactPackage());
        }
        // An optional extra package from PackageProvider joins the four fixed ones.
        ReactPackage reactPackage = PackageProvider.getInstance().getReactPackage();
        if (reactPackage != null)
        {
            builder.addPackage(reactPackage);
        }

        // The metadata starts as common 0.0, and BrnPageLoader retags it with the page bundle.
        HashMap<String, String> bundleInfoMap = new HashMap<String, String>();
        bundleInfoMap.put("moduleName", "common");
        bundleInfoMap.put("appName", "common");
        bundleInfoMap.put("moduleVersion", "0.0");
        final BundleProps exceptionHandler = new BundleProps(bundleInfoMap);

        if (BundlePaths.releaseMode)// 非开发模式下由exceptionHandler接管原生异常，防止崩溃
        {
            builder.setNativeModuleCallExceptionHandler(exceptionHandler);
        }

        // Developer support is on exactly when not in release mode. The listener fires onReady
        // every time this manager finishes initializing a context.
        final ReactInstanceManager manager = builder.setUseDeveloperSupport(!BundlePaths.releaseMode).setInitialLifecycleState(LifecycleState.BEFORE_CREATE).build();
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener()
        {
            @Override
            public void onReactContextInitialized(ReactContext context)
            {
                if (listener != null)
                {
                    listener.onReady(manager);
                }
            }
        });
        // Starts context creation in the background, so callers may receive the holder before
        // onReady. takeCachedManager relies on hasStartedCreatingInitialContext being true after
        // this.
        manager.createReactContextInBackground();
        ManagerHolder holder = new ManagerHolder(manager, exceptionHandler, adaptiveOrientation);

        // Overwrites any holder already in the slot, and the previous one is no longer referenced
        // here.
        if (isCache)
        {
            if (mode == MODE_BUILTIN)
            {
                commonManagerCache = holder;
            }
            else if (mode == MODE_DOWNLOAD)
            {
                businessManagerCache = holder;
            }
        }
        return holder;
    }

    /**
     * Never touches the cache. It builds a new runtime on each call unless the common bundle is
     * missing.
     */
    public static ManagerHolder createManager(Application application, int mode, final ManagerListener listener, boolean adaptiveOrientation)
    {
        return createManager(application, mode, false, listener, adaptiveOrientation);
    }

    /**
     * Fills the cache slot for the mode without a listener. If the slot is already filled, nothing
     * new is built.
     */
    public static void preloadManager(Application application, int mode, boolean adaptiveOrientation)
    {
        createManager(application, mode, true, null, adaptiveOrientation);
    }

    /**
     * Hands out the cached holder only if context creation has started and its keepAlive flag
     * equals the requested orientation flag. It then empties the slot, so each holder is handed
     * out at most once. On a flag mismatch the holder stays cached and null is returned.
     */
    public static ManagerHolder takeCachedManager(Application application, int mode, boolean adaptiveOrientation)
    {
        ManagerHolder holder = null;
        if (mode == MODE_BUILTIN)
        {
            holder = commonManagerCache;
        }
        else if (mode == MODE_DOWNLOAD)
        {
            holder = businessManagerCache;
        }
        else
        {
            return null;
        }

        if (holder == null)
        {
            return null;
        }

        if (holder.manager != null && holder.keepAlive == adaptiveOrientation && holder.manager.hasStartedCreatingInitialContext())
        {
            if (mode == MODE_BUILTIN)
            {
                commonManagerCache = null;
            }
            else if (mode == MODE_DOWNLOAD)
            {
                businessManagerCache = null;
            }

            return holder;
        }
        return null;
    }

    /**
     * The runtime's source is taken as the download root when its source URL starts with that
     * root, and as assets otherwise. The page bundle must exist in that same place, else false is
     * returned, as it is when no context exists yet. The script is queued asynchronously and then
     * "sm-bundle-changed" is emitted. For a bundle named home, the payload is
     * react/home/home.bundle from assets, or the directory root/dir/home without the file name for
     * a download.
     */
    public static boolean loadBundleScript(ReactInstanceManager instanceManager, String bundleName, Context context)
    {
        CatalystInstance catalystInstance = getCatalystInstance(instanceManager);
        if (catalystInstance == null)
        {
            return false;
        }

        String currentBundlePath = catalystInstance.getSourceURL();
        int currentBundleMode = MODE_BUILTIN;

        if (currentBundlePath.startsWith(BundlePaths.getRootPath()))
        {
            currentBundleMode = MODE_DOWNLOAD;
            if (!isBundleInFiles(bundleName))
            {
                return false;
            }
        }
        else
        {
            currentBundleMode = MODE_BUILTIN;
            if (!isBundleInAssets(context, bundleName))
            {
                return false;
            }
        }

        if (currentBundleMode == MODE_BUILTIN)
        {
            String assetsScriptPath = "react" + File.separator + bundleName + File.separator + bundleName + ".bundle";
            loadAssetScript(context, catalystInstance, assetsScriptPath, false);
            emitBundleChanged(instanceManager.getCurrentReactContext(), assetsScriptPath);
        }
        else
        {
            String fileScriptPath = BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + bundleName + File.separator + bundleName + ".bundle";
            loadFileScript(fileScriptPath, catalystInstance, fileScriptPath, false);
            emitBundleChanged(instanceManager.getCurrentReactContext(), BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + bundleName);
        }
        return true;
    }

    /**
     * Needs an initialized context. JS listeners receive url as the event payload.
     */
    public static void emitBundleChanged(ReactContext context, String url)
    {
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        emitter.emit("sm-bundle-changed", url);
    }

    private static void loadAssetScript(Context context, CatalystInstance instance, String path, boolean isLoadSync)
    {
        BridgeUtil.loadScriptFromAsset(context, instance, path, isLoadSync);
    }

    private static void loadFileScript(String path, CatalystInstance instance, String sourceUrl, boolean isLoadSync)
    {
        BridgeUtil.loadScriptFromFile(path, instance, sourceUrl, isLoadSync);
    }

    /**
     * Returns null while the manager is null or its context has not been created yet.
     */
    @Nullable
    public static CatalystInstance getCatalystInstance(ReactInstanceManager instanceManager)
    {
        if (instanceManager == null)
        {
            RnLogger.warn(TAG, "manager is null!!");
            return null;
        }
        ReactContext reactContext = instanceManager.getCurrentReactContext();
        if (reactContext == null)
        {
            RnLogger.warn(TAG, "context is null!!");
            return null;
        }

        return reactContext.getCatalystInstance();
    }

    /**
     * The name must be non-null, and the check also fails when the path resolves outside the
     * bundle directory.
     */
    public static boolean isBundleInFiles(String moduleName)
    {
        if (moduleName == null)
        {

            return false;
        }

        String filePath = BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + moduleName + File.separator
                          + moduleName + ".bundle";
        File file = new File(filePath);
        return isInBundleDir(file) && file.exists() && file.isFile();
    }

    /**
     * Compares canonical paths with a trailing separator, so dots are resolved and a sibling
     * directory sharing the prefix does not match. For name ../x, root/dir/../x/../x.bundle
     * resolves to root/x.bundle and is rejected. Any IOException counts as outside.
     */
    private static boolean isInBundleDir(File file)
    {
        try
        {
            String basePath = new File(BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName()).getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Same checks as isBundleInFiles plus a non-zero length, so a created but empty download
     * counts as not ready.
     */
    public static boolean isBundleReady(String moduleName)
    {
        if (moduleName == null)
        {
            return false;
        }

        String filePath = BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + moduleName + File.separator
                          + moduleName + ".bundle";
        File file = new File(filePath);
        return isInBundleDir(file) && file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Looks for name.bundle in the asset folder react/name. An empty listing, an empty name or an
     * IOException gives false.
     */
    public static boolean isBundleInAssets(Context context, String moduleName)
    {
        if (TextUtils.isEmpty(moduleName))
        {
            return false;
        }

        try
        {
            String strs[] = context.getResources().getAssets().list("react" + File.separator + moduleName);
            if (strs.length <= 0)
            {
                return false;
            }
            for (String str : strs)
            {
                if ((moduleName + ".bundle").equals(str))
                {
                    return true;
                }
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return false;
    }

    /**
     * Uses the same listing as isBundleInAssets but looks for a bundle.json entry.
     */
    public static boolean hasBundleJson(Context context, String moduleName)
    {
        if (TextUtils.isEmpty(moduleName))
        {
            return false;
        }
        try
        {
            String[] items = context.getResources().getAssets().list("react" + File.separator + moduleName);
            if (items.length <= 0)
            {
                return false;
            }
            for (String item : items)
            {
                if ("bundle.json".equals(item))
                {
                    return true;
                }
            }

            return false;
        }
        catch (IOException e)
        {
        }

        return false;
    }

    /**
     * A downloaded file wins over an asset. With neither, release mode returns null, while other
     * modes build a file-based manager anyway.
     */
    public static ManagerHolder createActivityManager(Activity activity, String moduleName, String appName, boolean adaptive)
    {
        boolean isAssets = false;

        if (isBundleInFiles(moduleName))
        {
            isAssets = false;
        }
        else if (isBundleInAssets(activity, moduleName))
        {
            isAssets = true;
        }
        else if (!BundlePaths.releaseMode)// 两处都没有找到包时，只有开发模式继续创建
        {
            isAssets = false;
        }
        else
        {
            return null;
        }

        return buildActivityManager(activity, isAssets, moduleName, appName, adaptive);
    }

    /**
     * Loads the whole page bundle with the activity set as current. Context creation is not
     * started here; ReactRootView.startReactApplication starts it when the page is mounted. The
     * handler is tagged with the page name, appName and the version from bundle info, or 0.0 when
     * that cannot be read.
     */
    private static ManagerHolder buildActivityManager(Activity activity, boolean isAssets, String bundleName, String appName, boolean adaptive)
    {
        ReactInstanceManagerBuilder builder = null;

        // 提取业务包
        if (isAssets)
        {
            builder = ReactInstanceManager.builder().setApplication(activity.getApplication()).setBundleAssetName("react" + File.separator + bundleName + File.separator + bundleName
                                                                                                                 + ".bundle").setJSMainModulePath("index").setCurrentActivity(activity).
            addPackage(new BridgeReactPackage()).addPackage(new ExtraReactPackage()).addPackage(new MainReactPackage()).addPackage(new NativeReactPackage());
            if (PackageProvider.getInstance().getReactPackage() != null)
            {
                builder.addPackage(PackageProvider.getInstance().getReactPackage());
            }
        }
        else
        {
            String aBundlePath = BundlePaths.getRootPath() + File.separator + BundlePaths.getBundleDirName() + File.separator + bundleName
                                 + File.separator + bundleName + ".bundle";
            builder = ReactInstanceManager.builder().setApplication(activity.getApplication()).setJSBundleFile(aBundlePath).
            setJSMainModulePath("index").setCurrentActivity(activity).addPackage(new BridgeReactPackage()).addPackage(new ExtraReactPackage()).addPackage(new MainReactPackage()).
            addPackage(new NativeReactPackage());
            if (PackageProvider.getInstance().getReactPackage() != null)
            {
                builder.addPackage(PackageProvider.getInstance().getReactPackage());
            }
        }

        BundleInfo bundleInfo = null;
        try
        {
            bundleInfo = BundleInfoReader.read(activity, bundleName, isAssets);
        }
        catch (Exception e)
        {

        }
        String version = "0.0";
        if (bundleInfo != null)
        {
            version = bundleInfo.version;
        }

        HashMap<String, String> bundleInfoMap = new HashMap<String, String>();
        bundleInfoMap.put("moduleName", bundleName);
        bundleInfoMap.put("appName", appName);
        bundleInfoMap.put("moduleVersion", version);
        final BundleProps exceptionHandler = new BundleProps(bundleInfoMap);

        if (BundlePaths.releaseMode)// 非开发模式下由exceptionHandler接管原生异常，防止崩溃
        {
            builder.setNativeModuleCallExceptionHandler(exceptionHandler);
        }

        ReactInstanceManager manager = builder.setUseDeveloperSupport(!BundlePaths.releaseMode).setInitialLifecycleState(LifecycleState.BEFORE_CREATE).build();
        return new ManagerHolder(manager, exceptionHandler, adaptive);
    }

    /**
     * Pairs a manager with its exception handler. keepAlive stores the orientation flag given at
     * creation, which takeCachedManager compares.
     */
    public static class ManagerHolder
    {
        public ManagerHolder(ReactInstanceManager manager, BundleProps exceptionHandler, boolean adaptive)
        {
            this.manager = manager;
            this.exceptionHandler = exceptionHandler;
            this.keepAlive = adaptive;
        }

        public ReactInstanceManager manager;

        public BundleProps exceptionHandler;

        public boolean keepAlive = true;
    }
}

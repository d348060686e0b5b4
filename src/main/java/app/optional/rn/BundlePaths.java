/*
 * Holds the static loading flags that DevConfig.setBundleMode writes, and resolves the bundle
 * directory as the files dir plus react_bundles.
 */
package app.optional.rn;

import java.io.File;

/**
 * desc: bundle 目录与加载方式（由 DevConfig.setBundleMode 设置）
 */
public class BundlePaths {
    // 非开发模式，由 bundle 文件加载
    public static boolean releaseMode = true;
    // 内置包在 common 引擎上加载
    public static boolean useCommonAsset = false;
    // 1/2 只预加载业务包，其他同时预加载 common 包
    public static int preloadType = 1;
    public static boolean preloadCommonOnDestroy = false;
    public static boolean preloadBusinessOnDestroy = false;

    private static final String BUNDLE_DIR_NAME = "react_bundles";

    private static String rootPath;

    /**
     * Caches the absolute files path on the first call. DevConfig.init must have run by then,
     * since the context comes from it, and later calls keep that first value.
     */
    public static String getRootPath() {
        if (rootPath == null) {
            rootPath = DevConfig.getInstance().getContext().getFilesDir().getAbsolutePath();
        }
        return rootPath;
    }

    public static String getBundleDirName() {
        return BUNDLE_DIR_NAME;
    }

    public static File getBundleDir() {
        return new File(getRootPath() + File.separator + getBundleDirName());
    }

    /**
     * True when the bundle exists either in app files or in assets; files are checked first.
     */
    public static boolean hasBundle(String bundleName) {
        return BrnRuntimeLoader.isBundleInFiles(bundleName)
                || BrnRuntimeLoader.isBundleInAssets(DevConfig.getInstance().getContext(), bundleName);
    }
}

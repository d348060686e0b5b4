package com.facebook.react.bridge;

import android.content.Context;

/**
 * Loads an extra JS bundle (a business bundle on top of the common one) onto a running CatalystInstance.
 * It lives in the bridge package to reach CatalystInstanceImpl's script loading.
 */
public class BridgeUtil {
    private static final String ASSETS_PREFIX = "assets://";

    private BridgeUtil() {
    }

    /** Loads the asset {@code assetName} (a path under assets/); its source URL becomes "assets://" + assetName. */
    public static void loadScriptFromAsset(Context context, CatalystInstance instance, String assetName,
            boolean loadSynchronously) {
        String assetURL = assetName.startsWith(ASSETS_PREFIX) ? assetName : ASSETS_PREFIX + assetName;
        impl(instance).loadScriptFromAssets(context.getAssets(), assetURL, loadSynchronously);
    }

    /** Loads the file {@code fileName}; its source URL becomes {@code sourceUrl}. */
    public static void loadScriptFromFile(String fileName, CatalystInstance instance, String sourceUrl,
            boolean loadSynchronously) {
        impl(instance).loadScriptFromFile(fileName, sourceUrl, loadSynchronously);
    }

    private static CatalystInstanceImpl impl(CatalystInstance instance) {
        if (!(instance instanceof CatalystInstanceImpl)) {
            throw new IllegalArgumentException("Cannot load a script onto " + instance);
        }
        return (CatalystInstanceImpl) instance;
    }
}

// Stand-in for the app log's NetUtil: the common params the SDK adds to its requests
// (device id, os, device, and the app's package and version when the app is running).
package com.ss.android.common.applog;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

public final class NetUtil {
    private NetUtil() {
    }

    /** Puts the common params into {@code params}; isApi (an SDK API request) adds nothing different here. */
    @SuppressWarnings("deprecation")
    public static void putCommonParams(Map<String, String> params, boolean isApi) {
        params.put("device_id", TeaAgent.getServerDeviceId());
        params.put("device_platform", "android");
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.RELEASE));
        params.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        params.put("device_model", String.valueOf(Build.MODEL));
        params.put("device_brand", String.valueOf(Build.BRAND));
        params.put("language", Locale.getDefault().getLanguage());
        Application app = currentApplication();
        if (app != null) {
            params.put("package", app.getPackageName());
            try {
                PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
                if (info.versionName != null) {
                    params.put("version_name", info.versionName);
                }
                params.put("version_code", String.valueOf(info.versionCode));
            } catch (Exception ignored) {
                // the package is not installed: no version info
            }
        }
    }

    private static Application currentApplication() {
        try {
            return ActivityThread.currentApplication();
        } catch (Throwable t) {
            return null;
        }
    }
}

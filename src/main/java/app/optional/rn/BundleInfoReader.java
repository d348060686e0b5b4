/*
 * Reads a bundle's bundle.json and parses it with Gson into a BundleInfo. The file comes either
 * from assets under react/<name>/ or from the bundle directory in app files.
 */
package app.optional.rn;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * desc: 读取 bundle 目录下的 bundle.json
 */
public class BundleInfoReader {
    private static final String BUNDLE_JSON = "bundle.json";

    public static BundleInfo read(Context context, String bundleName, boolean isAssets) throws IOException {
        InputStream in;
        if (isAssets) {
            in = context.getAssets().open("react" + File.separator + bundleName + File.separator + BUNDLE_JSON);
        } else {
            in = new FileInputStream(new File(BundlePaths.getBundleDir(), bundleName + File.separator + BUNDLE_JSON));
        }
        // Try-with-resources closes the reader and with it the opened stream. A missing file
        // surfaces as an IOException to the caller, from either source.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, BundleInfo.class);
        }
    }
}

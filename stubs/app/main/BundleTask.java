// Stand-in for the game SDK's bundle (gecko) download task: fetches one JS bundle from the game's server
// into <bundleDir>/<name>/<name>.bundle, through a temp file so a failed download leaves no partial file.
package app.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BundleTask {
    private static final int TIMEOUT_MS = 15000;

    private final String bundleName;

    public BundleTask(String bundleName) {
        this.bundleName = bundleName;
    }

    public String getBundleName() {
        return bundleName;
    }

    /** Downloads the bundle; false on any failure (bad name, HTTP error, IO). */
    public boolean run(String serverUrl, File bundleDir) {
        if (bundleName == null || bundleName.isEmpty() || bundleName.contains("/") || bundleName.contains("\\")
                || bundleName.startsWith(".") || serverUrl == null || bundleDir == null) {
            return false;
        }
        File dir = new File(bundleDir, bundleName);
        File target = new File(dir, bundleName + ".bundle");
        File temp = null;
        HttpURLConnection connection = null;
        try {
            String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
            String name = URLEncoder.encode(bundleName, "UTF-8").replace("+", "%20");
            connection = (HttpURLConnection) new URL(base + "/gsdk/rn/bundle/" + name).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return false;
            }
            temp = File.createTempFile("." + bundleName + ".", ".tmp", dir);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            temp = null;
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (temp != null) {
                temp.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

// Stand-in for React Native's CatalystInstanceImpl: loading a script reads it and records its source URL
// (no JS engine runs it); JS calls are recorded.
package com.facebook.react.bridge;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CatalystInstanceImpl implements CatalystInstance {
    private static final String ASSETS_PREFIX = "assets://";

    private final Map<String, NativeModule> mNativeModules;
    private final NativeModuleCallExceptionHandler mExceptionHandler;
    private final List<Object[]> mJSCalls = new ArrayList<>();
    private volatile String mSourceURL;
    private volatile boolean mDestroyed;

    /** @param exceptionHandler receives script load failures; null: they are thrown as RuntimeException */
    public CatalystInstanceImpl(Map<String, NativeModule> nativeModules,
            NativeModuleCallExceptionHandler exceptionHandler) {
        mNativeModules = new LinkedHashMap<>(nativeModules);
        mExceptionHandler = exceptionHandler;
    }

    /**
     * loadSynchronously is ignored in this stub. The script is only read on the calling thread and
     * never evaluated, while React Native hands it to its JS engine.
     */
    public void loadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        String path = assetURL.startsWith(ASSETS_PREFIX) ? assetURL.substring(ASSETS_PREFIX.length()) : assetURL;
        try (InputStream in = assetManager.open(path)) {
            readFully(in);
            mSourceURL = assetURL;
        } catch (IOException e) {
            onLoadFailed(e);
        }
    }

    public void loadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        try (InputStream in = new FileInputStream(fileName)) {
            readFully(in);
            mSourceURL = sourceURL;
        } catch (IOException e) {
            onLoadFailed(e);
        }
    }

    private static void readFully(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        while (in.read(buffer) != -1) {
            // the script is read, not run
        }
    }

    private void onLoadFailed(Exception e) {
        if (mExceptionHandler != null) {
            mExceptionHandler.handleException(e);
        } else {
            throw new RuntimeException("Could not load the JS script", e);
        }
    }

    @Override
    public String getSourceURL() {
        return mSourceURL;
    }

    @Override
    public NativeModule getNativeModule(String moduleName) {
        return mNativeModules.get(moduleName);
    }

    @Override
    public void callFunction(String module, String method, Object... args) {
        if (mDestroyed) {
            return;
        }
        Object[] call = new Object[args.length + 1];
        call[0] = module + "." + method;
        System.arraycopy(args, 0, call, 1, args.length);
        synchronized (mJSCalls) {
            mJSCalls.add(call);
        }
    }

    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        for (NativeModule module : mNativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    @Override
    public List<Object[]> getJSCalls() {
        synchronized (mJSCalls) {
            return new ArrayList<>(mJSCalls);
        }
    }
}

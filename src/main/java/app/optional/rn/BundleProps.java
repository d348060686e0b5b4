/*
 * Keeps its own copy of an engine's bundle props and serves as that engine's native-module
 * exception handler. Each exception is logged together with the props, stored in exception and
 * hasException, and passed to the listener if one is registered.
 */
package app.optional.rn;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * desc: 引擎的 bundle 信息，并接管引擎的原生异常
 */
public class BundleProps implements NativeModuleCallExceptionHandler {
    private static final String TAG = "BundleProps";

    /**
     * Marked volatile so other threads can read these flags without taking the object's lock.
     */
    public volatile boolean hasException = false;

    public volatile Exception exception;

    private final Map<String, Object> props;

    private ExceptionListener listener;

    public BundleProps(Map<String, ?> props) {
        this.props = new HashMap<>(props);
    }

    /**
     * Overwrites moduleVersion and moduleName in the copy, so both appear in later exception logs.
     */
    public void setBundleInfo(String version, String name) {
        props.put("moduleVersion", version);
        props.put("moduleName", name);
    }

    public synchronized void setExceptionListener(ExceptionListener listener) {
        this.listener = listener;
    }

    public synchronized void clearListener() {
        listener = null;
    }

    @Override
    public synchronized void handleException(Exception e) {
        RnLogger.error(TAG, "exception in " + props + ": " + e);
        exception = e;
        hasException = true;
        if (listener != null) {
            listener.onException(e);
        }
    }
}

// Stand-in for React Native's CatalystInstance: the JS bridge of a context (loaded script, native modules,
// calls into JS). No JS engine runs here: JS calls are recorded so they can be seen.
package com.facebook.react.bridge;

import java.util.List;

public interface CatalystInstance {
    /** The source URL of the last script loaded, or null before any load. */
    String getSourceURL();

    NativeModule getNativeModule(String moduleName);

    /** Calls a JS module's method: recorded as one entry of {@link #getJSCalls()}. */
    void callFunction(String module, String method, Object... args);

    /** Calls every native module's onCatalystInstanceDestroy; later JS calls are dropped. */
    void destroy();

    /** Observation: each JS call as {"Module.method", args...}, in call order. */
    List<Object[]> getJSCalls();
}

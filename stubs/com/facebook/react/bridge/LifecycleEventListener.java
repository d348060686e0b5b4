// Stand-in for React Native's LifecycleEventListener: host (activity) lifecycle callbacks for native modules.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}

// Stand-in for React Native's NativeModule: a Java module registered by name on the bridge.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}

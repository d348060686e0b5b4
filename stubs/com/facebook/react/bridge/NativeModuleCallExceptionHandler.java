// Stand-in for React Native's NativeModuleCallExceptionHandler: receives exceptions instead of crashing.
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}

// Stand-in for React Native's LifecycleState: the host lifecycle states a ReactInstanceManager moves through.
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}

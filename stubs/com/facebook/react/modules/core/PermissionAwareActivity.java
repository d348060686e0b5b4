// Stand-in for React Native's PermissionAwareActivity: an activity that requests permissions for RN modules.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}

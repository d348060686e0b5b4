// Stand-in for React Native's DevSupportManager: the developer menu and JS reload of a ReactInstanceManager.
package com.facebook.react.devsupport;

public interface DevSupportManager {
    void handleReloadJS();

    void showDevOptionsDialog();
}

/*
 * The receiver, set through UnityBridge.setListener, of the JSON strings that
 * UnityBridge.sendEvent forwards.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IUnityNotificationListener {
    void onNotification(String message);
}

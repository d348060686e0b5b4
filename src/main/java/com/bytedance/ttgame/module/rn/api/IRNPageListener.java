/*
 * Callbacks for page creation, window creation with its view id, and failure.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IRNPageListener {

    void onPageCreated();

    void onWindowCreated(String viewId);

    void onFailed();
}

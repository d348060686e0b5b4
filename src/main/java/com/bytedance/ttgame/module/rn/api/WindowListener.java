/*
 * Single callback fired when a window closes, passing the isNotBRNPage flag as given.
 */
package com.bytedance.ttgame.module.rn.api;

public interface WindowListener {
    void onWindowClosed(boolean isNotBRNPage);
}

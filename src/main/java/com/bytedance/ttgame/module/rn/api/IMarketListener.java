/*
 * Callback receiving one activity URL, which may be empty.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IMarketListener {
    void onMarketUrlGet(String url);
}

/*
 * A callback for a config load that ends in either a result string or a failure message.
 */
package com.bytedance.ttgame.module.rn.api;

public interface IConfigLoadListener {
    void onSuccess(String result);

    void onFailed(String message);
}

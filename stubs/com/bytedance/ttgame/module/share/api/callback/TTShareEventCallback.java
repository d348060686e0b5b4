// Stand-in for the game SDK's share result callback, with the empty implementation callers override.
package com.bytedance.ttgame.module.share.api.callback;

import com.bytedance.ttgame.module.share.api.entity.TTShareResult;

public interface TTShareEventCallback {

    void onShareResultEvent(TTShareResult shareResult);

    class EmptyShareEventCallBack implements TTShareEventCallback {
        @Override
        public void onShareResultEvent(TTShareResult shareResult) {
        }
    }
}

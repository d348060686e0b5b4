// Stand-in for React Native's DoubleTapReloadRecognizer: tells a double press of R (a dev reload request).
package com.facebook.react.devsupport;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class DoubleTapReloadRecognizer {
    private static final long DOUBLE_TAP_DELAY_MS = 200;

    private long mLastRPressAt = -1;

    public boolean didDoubleTapR(int keyCode, View view) {
        if (keyCode != KeyEvent.KEYCODE_R || view instanceof EditText) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (mLastRPressAt >= 0 && now - mLastRPressAt <= DOUBLE_TAP_DELAY_MS) {
            mLastRPressAt = -1;
            return true;
        }
        mLastRPressAt = now;
        return false;
    }
}

/*
 * Closes RN floating windows on an activity, either one window by id or all of them.
 */
package app.optional.rn;

import android.app.Activity;
import android.text.TextUtils;

/**
 * desc: 关闭页面上的 RN 浮窗
 */
public class RnPageHelper {
    /**
     * @param windowId 为空时关闭该页面上的所有浮窗
     * @return 是否关闭了浮窗
     */
    public static boolean closePage(Activity activity, String windowId) {
        boolean closed = false;
        for (RnWindow window : RnWindowFactory.getWindows(activity)) {
            // Example: windowId "w1" closes only windows whose id is w1, while null or "" closes
            // every window. The result is true if at least one window was closed.
            if (TextUtils.isEmpty(windowId) || windowId.equals(window.getWindowId())) {
                window.close(false);
                closed = true;
            }
        }
        return closed;
    }
}

/*
 * A static registry of RnWindow objects keyed by generated ids. create builds a window, registers
 * it and returns it; get and getWindows look windows up; RnWindow.close calls remove. The
 * ConcurrentHashMap and AtomicInteger let threads create and look up windows at the same time
 * without repeating an id.
 */
package app.optional.rn;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * desc: 创建并按 id 管理游戏页面上的 RN 浮窗
 */
public class RnWindowFactory {
    private static final Map<String, RnWindow> windows = new ConcurrentHashMap<>();

    private static final AtomicInteger nextId = new AtomicInteger();

    public static RnWindow create(Activity activity, String url, Bundle options, String rctModule, String rctModuleName) {
        // incrementAndGet starts from 0, so the first window is "rn_window_1", the next
        // "rn_window_2".
        RnWindow window = new RnWindow(activity, "rn_window_" + nextId.incrementAndGet(), options, rctModule, rctModuleName);
        windows.put(window.getWindowId(), window);
        return window;
    }

    public static RnWindow get(String windowId) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        return windowId == null ? null : windows.get(windowId);
    }

    public static List<RnWindow> getWindows(Activity activity) {
        List<RnWindow> result = new ArrayList<>();
        for (RnWindow window : windows.values()) {
            // Activities are compared by identity, and the result is a new list, so a caller can
            // close the returned windows while looping over it.
            if (window.getActivity() == activity) {
                result.add(window);
            }
        }
        return result;
    }

    static void remove(String windowId) {
        windows.remove(windowId);
    }
}

// Stand-in for the game SDK's StringUtil: the one string check the module uses.
package com.bytedance.ttgame.framework.module.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }
}

/*
 * Thin Timber wrapper: each method tags the message and logs it at debug, info, warn or error
 * level.
 */
package app.optional.rn;

import timber.log.Timber;

public class RnLogger {
    public static void debug(String tag, String message) {
        Timber.tag(tag).d(message);
    }

    public static void info(String tag, String message) {
        Timber.tag(tag).i(message);
    }

    public static void warn(String tag, String message) {
        Timber.tag(tag).w(message);
    }

    public static void error(String tag, String message) {
        Timber.tag(tag).e(message);
    }
}

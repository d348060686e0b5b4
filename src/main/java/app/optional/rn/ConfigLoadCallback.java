/*
 * Reports whether a config load succeeded, as a single boolean.
 */
package app.optional.rn;

public interface ConfigLoadCallback {
    void onConfigLoaded(boolean success);
}

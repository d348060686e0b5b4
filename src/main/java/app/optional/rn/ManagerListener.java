/*
 * Gets a ReactInstanceManager when ready, or onFailed with no details.
 */
package app.optional.rn;

import com.facebook.react.ReactInstanceManager;

public interface ManagerListener {
    void onReady(ReactInstanceManager manager);

    void onFailed();
}

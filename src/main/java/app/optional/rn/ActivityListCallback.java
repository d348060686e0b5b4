/*
 * Callback receiving a response string, and loaded data as a ConcurrentHashMap.
 */
package app.optional.rn;

import java.util.concurrent.ConcurrentHashMap;

public interface ActivityListCallback {
    void onComplete(String response);

    void onDataLoaded(ConcurrentHashMap data);
}

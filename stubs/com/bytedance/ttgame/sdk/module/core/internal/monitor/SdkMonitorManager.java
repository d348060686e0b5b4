// Stand-in for the game SDK core's SdkMonitorManager (a Kotlin object, hence INSTANCE): keeps each
// monitor event in memory instead of uploading it.
package com.bytedance.ttgame.sdk.module.core.internal.monitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class SdkMonitorManager {
    public static final SdkMonitorManager INSTANCE = new SdkMonitorManager();

    private final List<JSONObject> events = new ArrayList<>();

    private SdkMonitorManager() {
    }

    public void monitorEvent(String service, JSONObject category, JSONObject metric, JSONObject extraLog) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", service);
            event.put("category", category);
            event.put("metric", metric);
            event.put("extra_log", extraLog);
        } catch (JSONException e) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }

    // the events recorded so far, oldest first: {"service", "category", "metric", "extra_log"}
    public List<JSONObject> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}

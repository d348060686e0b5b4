// Stand-in for the game SDK's MonitorUtils: keeps each monitor event in memory instead of uploading it.
package app.main;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MonitorUtils {
    private static final List<JSONObject> EVENTS = new ArrayList<>();

    private MonitorUtils() {
    }

    public static void monitorEvent(String service, JSONObject category, JSONObject metric, JSONObject extraLog) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", service);
            event.put("category", category);
            event.put("metric", metric);
            event.put("extra_log", extraLog);
        } catch (JSONException e) {
            return;
        }
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    // the events recorded so far, oldest first: {"service", "category", "metric", "extra_log"}
    public static List<JSONObject> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}

/*
 * Reports RN page events to MonitorUtils under the service name rn_page_load. The status goes in
 * as the category, the code as the metric and the message as extra. Opens and successes use code
 * 0.
 */
package app.optional.rn;

import app.main.MonitorUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc: 页面打开与加载结果的监控上报
 */
public class RnMonitor {
    private static final String SERVICE_NAME = "rn_page_load";

    public static void recordOpen(String url) {
        monitor("open", 0, url);
    }

    public static void recordLoadSuccess() {
        monitor("success", 0, "");
    }

    public static void recordLoadError(int code, String message) {
        monitor("error", code, message);
    }

    private static void monitor(String status, int code, String message) {
        try {
            JSONObject category = new JSONObject().put("status", status);
            JSONObject metric = new JSONObject().put("code", code);
            JSONObject extra = new JSONObject().put("message", message);
            MonitorUtils.monitorEvent(SERVICE_NAME, category, metric, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

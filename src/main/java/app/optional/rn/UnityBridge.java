/*
 * Sends notifications from RN to the game as JSON strings, through one static
 * IUnityNotificationListener. createEvent builds the string and sendEvent hands it to the
 * listener, or logs it and drops it when no listener is set.
 */
package app.optional.rn;

import com.bytedance.ttgame.module.rn.api.IUnityNotificationListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * desc: RN 发给游戏（Unity）的通知，交给游戏注册的监听
 */
public class UnityBridge {
    private static final String TAG = "UnityBridge";

    private static IUnityNotificationListener listener;

    public static void setListener(IUnityNotificationListener notificationListener) {
        listener = notificationListener;
    }

    public static String createEvent(String action, Map params, String message) {
        JSONObject event = new JSONObject();
        try {
            event.put("action", action);
            // A null map becomes {}, so "params" is always present. For example, ("open", null,
            // "ok") gives {"action":"open","params":{},"message":"ok"}, while a null action or
            // message leaves that key out.
            event.put("params", params == null ? new JSONObject() : new JSONObject(params));
            event.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event.toString();
    }

    public static void sendEvent(String event) {
        if (listener == null) {
            RnLogger.warn(TAG, "no unity listener for " + event);
            return;
        }
        listener.onNotification(event);
    }
}

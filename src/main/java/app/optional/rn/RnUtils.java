/*
 * Converts page parameters from JSON into a Bundle or a Map, builds the JSON result strings
 * returned to JS, and reads a client key from app meta-data. Parse errors are logged and returned
 * as null rather than thrown.
 */
package app.optional.rn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * desc: RN 通用工具：参数解析与返回给 JS 的结果
 */
public class RnUtils {
    private static final String TAG = "RnUtils";
    private static final String DOUYIN_CLIENT_KEY = "DOUYIN_CLIENT_KEY";
    private static final Gson GSON = new Gson();

    public static boolean isRnEnabled() {
        return DevConfig.getInstance().isRnSupported();
    }

    public static Bundle toBundle(String json) {
        try {
            // Any failure, including null or non-object text, is logged and yields null, so
            // callers must handle a null Bundle.
            return toBundle(new JSONObject(json));
        } catch (Exception e) {
            RnLogger.warn(TAG, "not a json object: " + e);
            return null;
        }
    }

    private static Bundle toBundle(JSONObject object) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // Example: {"a":1,"b":2.5,"c":true,"d":{"e":"x"},"f":[1]} gives int a=1, double b=2.5,
            // boolean c, a nested Bundle d, and f as the string "[1]". JSON nulls are left out.
            // Integer and Long are tested before Number, so whole numbers keep an integral type.
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    public static Map toMap(String json) {
        try {
            return RnJsonParser.toMap(json);
        } catch (Exception e) {
            RnLogger.warn(TAG, "not a json object: " + e);
            return null;
        }
    }

    public static String success() {
        return success("success");
    }

    public static String success(String message) {
        return result(0, message, null);
    }

    public static String successWithData(Object data) {
        return result(0, "success", data);
    }

    public static String fail() {
        return fail("fail");
    }

    public static String fail(String message) {
        return result(-1, message, null);
    }

    /**
     * The LinkedHashMap keeps the order code, message, data, and data is left out when null.
     * Example: fail("x") gives {"code":-1,"message":"x"}.
     */
    private static String result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("message", message);
        if (data != null) {
            result.put("data", data);
        }
        return GSON.toJson(result);
    }

    /**
     * 抖音开放平台的 client key，配置在应用的 meta-data 中
     */
    public static String getClientKey(Context context) {
        // A lookup error, a missing meta-data block or a missing key each give "".
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(DOUYIN_CLIENT_KEY, "");
            }
        } catch (Exception e) {
            RnLogger.warn(TAG, "no client key: " + e);
        }
        return "";
    }
}

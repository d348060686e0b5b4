/*
 * Converts JSON text into plain Java collections, recursively: objects become HashMaps and arrays
 * become ArrayLists.
 */
package app.optional.rn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * desc: JSON 转为 HashMap / ArrayList，值保持原类型
 */
public class RnJsonParser {
    /**
     * Throws JSONException when the text is not a JSON object, for example "[1]" or "".
     */
    public static HashMap toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    public static HashMap toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // Example: {"a":[1,{"b":null}]} becomes {a=[1, {b=null}]}. JSON null becomes Java null,
        // while numbers, booleans and strings pass through unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}

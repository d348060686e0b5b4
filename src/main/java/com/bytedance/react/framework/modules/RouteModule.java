/*
 * Handles navigation requests from JS. push either hands a plain route string to DevConfig or
 * parses a URL into pageType, moduleName and query params. For rn pages it starts
 * GReactNativeActivity with the params serialized to JSON. back finishes the current activity.
 * Neither method invokes its JS callback.
 */
package com.bytedance.react.framework.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.react.framework.GReactNativeActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.optional.rn.DevConfig;

import org.json.JSONException;
import org.json.JSONObject;

import javax.annotation.Nonnull;

public class RouteModule extends ReactContextBaseJavaModule {
    private static final String TAG = "RouteModule";
    private static final String MODULE_NAME = "RouteModule";

    public RouteModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /*
     * 跳转页面
     */
    @ReactMethod
    public void push(String url, Callback callback) {
        // A null or empty url is ignored silently.
        if (url == null || url.isEmpty()) {
            return;
        }

        Bundle bundle;
        if (!url.startsWith("rn") && !url.startsWith("http") && !url.startsWith("https")) {
            DevConfig.getInstance().route(url);
        } else {
            bundle = parseScheme(url);
            if (bundle == null || bundle.isEmpty()) {
                return;
            }

            if (bundle.getString("pageType").equals("rn")) {
                Intent intent = new Intent(getReactApplicationContext(), GReactNativeActivity.class);
                // The same module name is stored under both the rctModule and rctModuleName
                // extras.
                intent.putExtra("rctModule", bundle.getString("moduleName"));
                intent.putExtra("rctModuleName", bundle.getString("moduleName"));
                // When the url has no '?', there is no params bundle and toJson yields "{}".
                intent.putExtra("rctModuleParams", toJson(bundle.getBundle("params")));
                // The activity is started from the current activity. If none exists, the intent is
                // dropped.
                Activity activity = getCurrentActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
            } else if(bundle.getString("pageType").equals("h5")) {
            }
        }
    }

    /*
     * 退出页面
     */
    @ReactMethod
    public void back(Callback callback) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Finishes whichever activity is current, which is not necessarily one launched by
            // push.
            activity.finish();
        }
    }

    /**
     * 解析链接
     */
    private Bundle parseScheme(String url) {
        if (url == null && url.isEmpty()) {
            return null;
        }

        Bundle bundle = new Bundle();
        if (url.startsWith("rn://")) {
            bundle.putString("pageType", "rn");
        } else if (url.startsWith("native://")) {
            bundle.putString("pageType", "native");
        } else if (url.startsWith("http") || url.startsWith("https")) {
            bundle.putString("pageType", "h5");
        } else {
            return null;
        }

        String moduleName = null;
        String[] schemeArray = url.split("//");
        if (schemeArray.length < 2) {
            return null;
        }
        String totalStr = schemeArray[1];
        if (url.contains("?")) {
            String[] totalArray = totalStr.split("\\?", -1);
            moduleName = totalArray[0];

            Bundle params = new Bundle();
            if (url.contains("&")) { // 多个参数
                // For "id=3&x=" this gives id→"3" and x→"".
                String[] paramsStr = totalArray[1].split("&");
                for (String param :
                        paramsStr) {
                    // split("=") cuts at every '=', so "a=b=c" stores a→"b". No URL decoding is
                    // done.
                    String[] paramArray = param.split("=");
                    params.putString(paramArray[0], paramArray.length > 1 ? paramArray[1] : "");
                }
            } else { // 单个参数
                String[] paramsArray = totalArray[1].split("=");
                params.putString(paramsArray[0], paramsArray.length > 1 ? paramsArray[1] : "");
            }
            bundle.putBundle("params", params);
        } else {
            moduleName = totalStr;
        }

        bundle.putString("moduleName", moduleName);
        return bundle;
    }

    /**
     * 页面参数转为页面读取的JSON
     */
    private String toJson(Bundle params) {
        // Every value is read with getString and written as a JSON string, so {id:"3"} becomes
        // {"id":"3"}. A null bundle gives "{}".
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    json.put(key, params.getString(key));
                } catch (JSONException e) {
                    // A failing put skips only that key, and the loop continues.
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }
}

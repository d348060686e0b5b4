/*
 * A Gson model of the v2 activity list response, with code, message and data holding a list of
 * Scene items. @SerializedName pins the JSON keys, and @Keep keeps the names through shrinking so
 * Gson can still map them.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ActivityListResponse {
    @Keep
    public static class ActivityList {
        @SerializedName("scenes")
        public List<Scene> scenes;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public ActivityList data;
}

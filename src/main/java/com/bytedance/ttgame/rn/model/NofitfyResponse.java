/*
 * Gson model of a notify reply: a numeric code, a message, and a list of entries.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class NofitfyResponse {

    /**
     * Pairs an id with its Notify details.
     */
    @Keep
    public class NotifyData {
        @SerializedName("id")
        public String id;

        @SerializedName("notify")
        public Notify notify;
    }

    /**
     * Count, type and custom are all read as strings, so no numeric parsing happens here.
     */
    @Keep
    public class Notify {
        @SerializedName("count")
        public String count;

        @SerializedName("type")
        public String type;

        @SerializedName("custom")
        public String custom;
    }

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public List<NotifyData> data;
}

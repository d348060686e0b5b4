/*
 * Gson model of one activity process, holding its ids, URLs and degrade value.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ActivityProcess {
    @SerializedName("activity_id")
    public String activityId;

    @SerializedName("process_id")
    public String processId;

    @SerializedName("url")
    public String url;

    @SerializedName("h5_url")
    public String h5Url;

    @SerializedName("degrade")
    public String degrade;

    public String inGameId = "";
}

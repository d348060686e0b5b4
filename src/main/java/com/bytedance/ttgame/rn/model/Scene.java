/*
 * Gson model of a scene: its id, its URL and a list of SceneActivity entries. Each activity
 * carries its own URLs, a channel name, a process list of model ActivityProcess objects, a degrade
 * value, notify details, and a start and end. Every value stays a string, and nothing here parses
 * times or counts.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class Scene {
    @SerializedName("scene_id")
    public String sceneId;

    @SerializedName("scene_url")
    public String sceneUrl;

    /**
     * Has the same count, type and custom fields as the Notify type of the notify reply.
     */
    public static class SceneNotify {
        @SerializedName("count")
        public String count;

        @SerializedName("type")
        public String type;

        @SerializedName("custom")
        public String custom;
    }

    public static class SceneActivity {
        @SerializedName("activity_id")
        public String activityId;

        @SerializedName("activity_url")
        public String activityUrl;

        @SerializedName("gecko_channel_name")
        public String geckoChannelName;

        @SerializedName("process_list")
        public List<ActivityProcess> processList;

        @SerializedName("h5_url")
        public String h5Url;

        @SerializedName("degrade")
        public String degrade;

        @SerializedName("notify")
        public SceneNotify notify;

        /**
         * The JSON keys start and end map to startTime and endTime and stay unparsed strings.
         */
        @SerializedName("start")
        public String startTime;

        @SerializedName("end")
        public String endTime;

        public String inGameId = "";
    }

    @SerializedName("activities")
    public List<SceneActivity> activities;
}

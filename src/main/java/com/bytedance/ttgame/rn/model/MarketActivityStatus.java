/*
 * Plain holder of device, server, open and role ids plus a token. Each entry in activities lists
 * the process ids for one activity.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class MarketActivityStatus {
    public String did;
    public String server_id;
    public String open_id;
    public String role_id;

    public String access_token;

    public List<ActivityProcess> activities;

    /**
     * This nested ActivityProcess is a separate type from the model ActivityProcess.
     */
    @Keep
    public static class ActivityProcess {
        public String activity_id;
        public List<String> process_ids;
    }
}

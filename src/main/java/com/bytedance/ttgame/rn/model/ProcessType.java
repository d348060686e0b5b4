/*
 * Gson model pairing a process_id with its active flag.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ProcessType {
    @SerializedName("process_id")
    public String processId;

    @SerializedName("active")
    public boolean active;
}

/*
 * Gson model naming a channel and its description. The version field is read as a JSON boolean.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class GeckoPackage {
    @SerializedName("desc")
    public String desc;

    @SerializedName("gecko_channel_name")
    public String gecko_channel_name;

    @SerializedName("version")
    public boolean version;
}

// Stand-in for the game SDK core's SdkCoreData: holds the SdkConfig the SDK was given.
package com.bytedance.ttgame.sdk.module.core.internal;

import com.bytedance.ttgame.core.SdkConfig;

public final class SdkCoreData {
    private static final SdkCoreData INSTANCE = new SdkCoreData();

    private volatile SdkConfig config;

    private SdkCoreData() {
    }

    public static SdkCoreData getInstance() {
        return INSTANCE;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public String getEnv() {
        SdkConfig current = config;
        if (current == null || current.env == null || current.env.isEmpty()) {
            return "online";
        }
        return current.env;
    }
}

// Stand-in for the game SDK's GameSdkConfig: the signed-in user. Sign-in is not rebuilt, so the
// SDK (or a test) sets the user here; both values are empty until then.
package com.bytedance.ttgame.sdk.module.core.internal;

public final class GameSdkConfig {
    private static volatile String accessToken = "";
    private static volatile String uniqueId = "";

    private GameSdkConfig() {
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getUniqueId() {
        return uniqueId;
    }

    public static void setAccessToken(String token) {
        accessToken = token == null ? "" : token;
    }

    public static void setUniqueId(String id) {
        uniqueId = id == null ? "" : id;
    }
}

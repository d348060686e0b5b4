// Stand-in for the game SDK's SdkConfig: the settings a game builds and hands to the SDK's init
// (serverUrl is the base URL of the game's server the module talks to).
package com.bytedance.ttgame.core;

public class SdkConfig {
    public String appId;
    public String channelOp;
    public boolean debug;
    public String env;
    public String serverRegion;
    public String serverUrl;
    public ShareConfig shareConfig = new ShareConfig();

    public String getChannelOp() {
        return channelOp;
    }

    public static class ShareConfig {
        public String panelId;
    }
}

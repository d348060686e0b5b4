// Stand-in for the game SDK's share channel types: the channel numbers and their names.
package com.bytedance.ttgame.module.share.api.panel;

public final class TTShareItemType {
    public static final int UNKNOWN = 0;
    public static final int WECHAT = 1;
    public static final int MOMENTS = 2;
    public static final int QQ = 3;
    public static final int WEIBO = 4;
    public static final int DOUYIN = 5;
    public static final int SYSTEM = 6;

    private TTShareItemType() {
    }

    public static String getChannel(int shareType) {
        switch (shareType) {
            case WECHAT:
                return "wechat";
            case MOMENTS:
                return "moments";
            case QQ:
                return "qq";
            case WEIBO:
                return "weibo";
            case DOUYIN:
                return "douyin";
            case SYSTEM:
                return "system";
            default:
                return "unknown";
        }
    }
}

// Stand-in for the game SDK's share result: the channel shared to and an error code (10000 = success).
package com.bytedance.ttgame.module.share.api.entity;

public class TTShareResult {
    public int shareType;
    public int errorCode;
    public String errorMsg;

    public TTShareResult() {
    }

    public TTShareResult(int shareType, int errorCode, String errorMsg) {
        this.shareType = shareType;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}

/*
 * Groups the login token, player id and channel as public strings.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

@Keep
public class RnUserInfo {
    public String access_token;  // 本次登录产生的access_token
    public String sdk_open_id;   // 玩家ID
    public String channel;  // 渠道标识
}

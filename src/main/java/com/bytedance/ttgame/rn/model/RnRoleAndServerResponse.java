/*
 * Public string holder for role, server and friend ids and the role name.
 */
package com.bytedance.ttgame.rn.model;

import android.support.annotation.Keep;

@Keep
public class RnRoleAndServerResponse {
    public String role_id;
    public String server_id;
    public String role_name;
    public String friend_role_id;
    public String friend_uid;
}

/*
 * Handles the invite route by copying the route intent's extras into static fields of InviteState,
 * where other code can read them later. InviteRouter creates this class by reflection, and @Keep
 * keeps its name for that lookup.
 */
package com.bytedance.ttgame.module.rn.smartrouter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.bytedance.ttgame.sdk.module.utils.AesCbcUtils;

import app.optional.rn.InviteState;

@Keep
public class InviteBindMgr implements InviteRouter.IInvite {

    @Override
    public void open(Context context, Intent param) {
        // The host open id is decrypted with AesCbcUtils before it is stored, while the other
        // extras are stored as they arrive.
        InviteState.hostOpenId = AesCbcUtils.decrypt(param.getStringExtra("host_gsdk_open_id"));
        InviteState.hostServerId = param.getStringExtra("host_server_id");
        InviteState.hostRoleId = param.getStringExtra("host_role_id");
        InviteState.activityId = param.getStringExtra("activity_id");
        InviteState.sharePageType = param.getStringExtra("page_id");
        InviteState.setInvitationCode(param.getStringExtra("invitation_code"));
    }
}

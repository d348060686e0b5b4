/*
 * A plain role record; @Keep stops code shrinking from removing or renaming it.
 */
package com.bytedance.ttgame.module.rn.api.model;

import android.support.annotation.Keep;

/**
 * 游戏上报的角色信息
 */
@Keep
public class GmUploadInfo {
    public String roleId;
    public String roleName;
    public String serverId;
}

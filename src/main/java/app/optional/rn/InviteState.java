/*
 * Static, process-wide fields shared across the module; all of them start as null.
 */
package app.optional.rn;

/**
 * desc: 玩家角色与邀请链接带来的邀请信息
 */
public class InviteState {
    public static String serverId;
    public static String roleId;
    public static String roleName;

    // 邀请人
    public static String hostOpenId;
    public static String hostServerId;
    public static String hostRoleId;

    public static String activityId;
    public static String sharePageType;

    /**
     * Reached only through the accessors; DevConfig.onPreBindSucceeded resets it to null.
     */
    private static String invitationCode;

    public static String getInvitationCode() {
        return invitationCode;
    }

    public static void setInvitationCode(String code) {
        invitationCode = code;
    }
}

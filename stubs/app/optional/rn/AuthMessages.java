// Stand-in for the Douyin open SDK's authorization messages (Douyin sign-in).
package app.optional.rn;

public final class AuthMessages {
    static final int TYPE_AUTH = 2;

    private AuthMessages() {
    }

    public static class AuthRequest extends BaseResult {
        public String scope;
        public String state;
        public String callerLocalEntry;
    }

    public static class AuthResponse extends Response {
        public String authCode;
        public String state;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE_AUTH;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }
    }
}

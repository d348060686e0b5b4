// Stand-in for the Douyin open SDK's factory (Douyin sign-in): keeps the client key and makes clients.
package app.optional.rn;

import android.app.Activity;

public final class AuthClientFactory {
    private static volatile String clientKey;

    private AuthClientFactory() {
    }

    public static void init(String key) {
        clientKey = key;
    }

    public static AuthClient create(Activity activity) {
        return new AuthClient(activity);
    }

    static String getClientKey() {
        return clientKey;
    }
}

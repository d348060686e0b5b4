// Stand-in for the Douyin open SDK's API client (Douyin sign-in). There is no Douyin app here, so
// startAuth answers the way the app would: it starts the caller's entry activity with the response.
package app.optional.rn;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import java.security.SecureRandom;

public class AuthClient {
    private static final String EXTRA_TYPE = "douyin.response.type";
    private static final String EXTRA_ERROR_CODE = "douyin.response.error_code";
    private static final String EXTRA_ERROR_MSG = "douyin.response.error_msg";
    private static final String EXTRA_AUTH_CODE = "douyin.response.auth_code";
    private static final String EXTRA_STATE = "douyin.response.state";
    private static final String EXTRA_PERMISSIONS = "douyin.response.granted_permissions";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Activity activity;

    AuthClient(Activity activity) {
        this.activity = activity;
    }

    public boolean startAuth(AuthMessages.AuthRequest request) {
        if (activity == null || request == null || TextUtils.isEmpty(request.callerLocalEntry)) {
            return false;
        }
        String entry = request.callerLocalEntry;
        if (entry.startsWith(".")) {
            entry = activity.getPackageName() + entry;
        }
        Intent answer = new Intent();
        answer.setClassName(activity.getPackageName(), entry);
        if (activity.getPackageManager().resolveActivity(answer, 0) == null) {
            return false;
        }
        answer.putExtra(EXTRA_TYPE, AuthMessages.TYPE_AUTH);
        answer.putExtra(EXTRA_STATE, request.state);
        if (TextUtils.isEmpty(AuthClientFactory.getClientKey())) {
            answer.putExtra(EXTRA_ERROR_CODE, -1);
            answer.putExtra(EXTRA_ERROR_MSG, "client key is empty");
        } else {
            answer.putExtra(EXTRA_ERROR_CODE, 0);
            // The auth code is 16 random bytes written as 32 hex digits and made on the device,
            // unlike the real SDK, whose code is issued by the authorization server.
            answer.putExtra(EXTRA_AUTH_CODE, newAuthCode());
            answer.putExtra(EXTRA_PERMISSIONS, request.scope);
        }
        try {
            activity.startActivity(answer);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    public boolean handleIntent(Intent intent, ResultCallback callback) {
        if (callback == null) {
            return false;
        }
        if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != AuthMessages.TYPE_AUTH) {
            callback.onIntentError(intent);
            return false;
        }
        AuthMessages.AuthResponse response = new AuthMessages.AuthResponse();
        response.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        response.errorMsg = intent.getStringExtra(EXTRA_ERROR_MSG);
        response.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
        response.state = intent.getStringExtra(EXTRA_STATE);
        response.grantedPermissions = intent.getStringExtra(EXTRA_PERMISSIONS);
        callback.onResponse(response);
        return true;
    }

    private static String newAuthCode() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder code = new StringBuilder();
        for (byte b : bytes) {
            code.append(String.format("%02x", b & 0xff));
        }
        return code.toString();
    }
}

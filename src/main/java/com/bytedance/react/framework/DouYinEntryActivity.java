/*
 * Receives the intent the auth client delivers back and relays the outcome to one static
 * AuthCallback, then closes itself. AuthApi installs that callback before starting auth, so
 * setCallback has to run before this activity is launched. onResponse and onIntentError each
 * invoke at most one callback method, clear the static field and finish the activity.
 */
package com.bytedance.react.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import app.optional.rn.AuthClient;
import app.optional.rn.AuthClientFactory;
import app.optional.rn.AuthMessages;
import app.optional.rn.BaseResult;
import app.optional.rn.Response;
import app.optional.rn.ResultCallback;

public class DouYinEntryActivity extends Activity implements ResultCallback {
    AuthClient authClient;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.authClient = AuthClientFactory.create(this);
        // Passes this activity as the ResultCallback, so the parsed outcome comes back through the
        // methods below.
        this.authClient.handleIntent(getIntent(), this);

    }

    @Override
    public void onResult(BaseResult result) {

    }

    @Override
    public void onResponse(Response response) {
        // Only type 2 responses are handled. Any other type leaves the callback set and the
        // activity open.
        if (response.getType() == 2) {
            // The cast relies on type 2 responses being AuthResponse instances.
            AuthMessages.AuthResponse authResponse = (AuthMessages.AuthResponse) response;
            if (authResponse.isSuccess()) {
                if(callback!=null){
                    callback.onSuccess(authResponse);
                }
            } else if (callback != null) {
                callback.onFailure(authResponse);
            }
            // Dropping the static reference keeps a finished request from being answered a second
            // time.
            clearCallback();
            finish();
        }
    }

    @Override
    public void onIntentError(@Nullable Intent data) {
        Toast.makeText(this, "intent出错啦", Toast.LENGTH_LONG).show();
        if (callback != null) {
            // This response carries only errorMsg, which AuthApi's onFailure forwards through
            // RnUtils.fail.
            AuthMessages.AuthResponse authResponse = new AuthMessages.AuthResponse();
            authResponse.errorMsg = "intent error";
            callback.onFailure(authResponse);
        }
        clearCallback();
        finish();
    }

    public interface AuthCallback {
        public void onSuccess(AuthMessages.AuthResponse response);

        public void onFailure(AuthMessages.AuthResponse response);
    }

    /**
     * Static so the bridge module and this activity can share it without holding references to
     * each other. It holds one pending request, and a second setCallback replaces the first.
     */
    static AuthCallback callback;

    public static void setCallback(AuthCallback callback) {
        DouYinEntryActivity.callback = callback;
    }

    public static void clearCallback() {
        callback = null;
    }


}

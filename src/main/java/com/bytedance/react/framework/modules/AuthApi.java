/*
 * React Native module that starts an authorization request and answers the JS callback with the
 * resulting authCode or an error message. The answer arrives asynchronously. The request names
 * DouYinEntryActivity as its local entry, and that activity later invokes the AuthCallback
 * installed here.
 */
package com.bytedance.react.framework.modules;

import android.app.Activity;

import com.bytedance.react.framework.DouYinEntryActivity;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.optional.rn.AuthClient;
import app.optional.rn.AuthClientFactory;
import app.optional.rn.AuthMessages;
import app.optional.rn.RnUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class AuthApi extends ReactContextBaseJavaModule {

    private static final String AUTH_MODULE_NAME = "AuthApi";


    public AuthApi(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return AUTH_MODULE_NAME;
    }

    @ReactMethod
    public void getDouYinAuthCode(String paramStr, final Callback callback) {
        AuthClient mAuthClient;

        Activity context = getCurrentActivity();
        mAuthClient = AuthClientFactory.create(context);

        AuthMessages.AuthRequest request = new AuthMessages.AuthRequest();
        // for authorization
        request.scope = "user_info,video.list";
        request.state = "bytern";
        // This fully qualified name must match DouYinEntryActivity so the result reaches it.
        // Moving or renaming that class requires updating this string.
        request.callerLocalEntry = "com.bytedance.react.framework.DouYinEntryActivity";
        // The callback is registered before startAuth so it is already in place when the entry
        // activity receives the response. A second call made before the first completes overwrites
        // it, and the earlier JS callback is then never invoked.
        DouYinEntryActivity.setCallback(new DouYinEntryActivity.AuthCallback() {
            @Override
            public void onSuccess(AuthMessages.AuthResponse response) {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("authCode", response.authCode);
                // The success payload is a single-key map {authCode: value} wrapped by
                // RnUtils.successWithData.
                callback.invoke(RnUtils.successWithData(hashMap));
            }

            @Override
            public void onFailure(AuthMessages.AuthResponse response) {
                callback.invoke(RnUtils.fail(response.errorMsg));
            }
        });
        mAuthClient.startAuth(request);
    }
}

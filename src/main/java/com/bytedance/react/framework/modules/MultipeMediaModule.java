/*
 * Exposes photo picking and camera capture to JS. Each request runs through a MediaPicker that
 * holds the JS callback. A picker is stored in mPickers under its request code as a string and
 * then launched. onActivityResult, which arrives because the module registers itself as an
 * activity listener, removes the picker for that code and lets it handle the result, so each
 * picker handles at most one result. The lifecycle and new-intent hooks are registered but empty.
 */
package com.bytedance.react.framework.modules;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.optional.rn.MediaPicker;
import app.optional.rn.RnUtils;

import java.util.HashMap;

import javax.annotation.Nonnull;

public class MultipeMediaModule extends ReactContextBaseJavaModule implements ActivityEventListener, LifecycleEventListener {
    public MultipeMediaModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
        reactContext.addLifecycleEventListener(this);
    }

    @Nonnull
    @Override
    public String getName() {
        // JS must use this string, which differs from the class name.
        return "MultiMediaModule";
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // remove, rather than get, keeps finished pickers from lingering. Results whose code has
        // no entry, such as other modules' requests, are ignored.
        MediaPicker picker = mPickers.remove(String.valueOf(requestCode));
        if (picker != null) {
            picker.handleResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    /**
     * Holds one pending picker per request code. Starting the same picker again before its result
     * arrives replaces the earlier entry.
     */
    private HashMap<String, MediaPicker> mPickers = new HashMap<>();

    @ReactMethod
    public void startPhotoPicker(String paramStr, final Callback callback) {
        Activity context = getCurrentActivity();
        // With no current activity nothing is launched and the callback is never invoked.
        if (context != null) {
            MediaPicker mp = new MediaPicker(callback);
            // The key must be the same code passed to launch, or onActivityResult will not find
            // this picker.
            mPickers.put(String.valueOf(10092), mp);
            mp.launch(context, 10092);
        }
    }

    @ReactMethod
    public void startCamera(String paramStr, final Callback callback) {
        // Runtime permission is checked only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(getReactApplicationContext(), Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // 没有拍照权限
                callback.invoke(RnUtils.fail("no permission"));
                return;
            }
        }
        // shareDir defaults to true when paramStr is null or empty. Otherwise it comes from the
        // parsed bundle, and Bundle.getBoolean yields false when the key is absent.
        boolean shareDir = true;
        if (!TextUtils.isEmpty(paramStr)) {
            shareDir = RnUtils.toBundle(paramStr).getBoolean("shareDir");
        }
        Activity context = getCurrentActivity();
        if (context != null) {
            MediaPicker mp = new MediaPicker(callback);
            mPickers.put(String.valueOf(10091), mp);
            mp.launch(context, 10091, shareDir);
        }
    }
}

/*
 * An RN page activity that loads its bundle from react/<module>/<module>.bundle, using
 * mComponentModule from BaseReactActivity. It keeps the screen immersive by hiding the navigation
 * and status bars again each time the window regains focus.
 */
package com.bytedance.react.framework;

import android.view.View;

import com.facebook.react.BaseReactActivity;

import java.io.File;

/**
 * RN 页面（rnpage / gmrn）
 */
public class GReactNativeActivity extends BaseReactActivity {

    @Override
    protected String getScriptPath() {
        // For a module "shop" on Android this gives "react/shop/shop.bundle".
        return "react" + File.separator + mComponentModule + File.separator + mComponentModule + ".bundle";
    }

    @Override
    public void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sticky immersive bars can come back after a swipe or a dialog, so the flags are set
        // again on each regain of focus.
        if (hasFocus) {
            hideBottomUIMenu();
        }
    }
}

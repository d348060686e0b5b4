/*
 * Hosts one React Native page in a full-screen activity, or falls back to an H5 page when asked.
 * Launch parameters (component name, module, parameter bundle, degrade flag and fallback URL) come
 * from the Intent on a fresh start, or from the saved Bundle on re-creation, and
 * onSaveInstanceState writes them back under the same keys. For a page that is not degraded,
 * onCreate may connect an accelerometer listener to ChangeOrientationHandler, then hands the root
 * view to a BrnPageLoader and keeps its ReactInstanceManager. Lifecycle, back, new-intent,
 * activity-result, permission and dev-mode key events go to that manager when it exists, and
 * onDestroy undoes the sensor setup and destroys the loader.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.ttgame.module.rn.impl.R;
import com.facebook.infer.annotation.Assertions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import app.optional.rn.BundleParamParser;
import app.optional.rn.BrnPageLoader;
import app.optional.rn.DevConfig;
import app.optional.rn.RnMonitor;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public abstract class BaseReactActivity extends Activity
        implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private static final String TAG = BaseReactActivity.class.getSimpleName();
    /**
     * Read from the rctModuleName extra and passed to the loader as the main component name. It
     * becomes null if the extra is absent.
     */
    protected String mComponentName = "";
    protected Bundle mComponentParams = null;
    /**
     * Read from the rctModule extra and passed as the first argument of startLoad.
     */
    protected String mComponentModule = "";
    protected ReactRootView mReactRootView;
    /**
     * A value of "1" opens the fallback URL and closes the activity. A missing or empty value
     * becomes "2", and any value other than "1" loads the page normally.
     */
    protected String degrade = "2";
    /**
     * Sent to the loader through setH5Url and opened directly on the degraded path. A missing
     * extra makes it null, not empty.
     */
    protected String mFallBackUrl = "";
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);
    /**
     * Set on the degraded path so that onCreate stops after the layout is in place.
     */
    private boolean mIsNeedReturnOnCreate = false;
    /**
     * Taken from the page loader after startLoad. Every method that forwards events to it checks
     * for null first, and falls back to the Activity default where one exists.
     */
    private ReactInstanceManager mReactInstanceManager;
    private PermissionListener mPermissionListener;
    /**
     * Holds a permission result until the next onResume, which runs it once and clears it.
     */
    private Callback mPermissionsCallback;
    private DoubleTapReloadRecognizer mDoubleTapReloadRecognizer = new DoubleTapReloadRecognizer();
    /**
     * Owns loading of the page. It is created only on the non-degraded path, so onDestroy checks
     * it for null.
     */
    private BrnPageLoader mPageLoader;

    /**
     * For change orientation
     */
    //页面配置bundle type参数
    private static final String AUTO_ROTATE = "autoRotate";
    //自动旋转到竖屏
    private static final String AUTO_ROTATE_PORTRAIT = "1";
    //自动旋转到横屏
    private static final String AUTO_ROTATE_LANDSCAPE = "2";
    //全向转向，自动横竖屏的变化
    private static final String AUTO_ROTATE_FULL = "3";
    /**
     * Both orientation fields stay null unless autoRotate is set, and onDestroy checks both before
     * cleanup.
     */
    private ChangeOrientationHandler mChangeOrientationHandler;
    private OrientationSensorListener mOrientationSensorListener;

    @Nullable
    protected String getMainComponentName() {
        return mComponentName;
    }

    String getComponentModule() {
        return mComponentModule;
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hides the status bar before super.onCreate runs and before any content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // A fresh start decodes the base64 params string from the Intent. Re-creation reads the
        // already decoded Bundle from saved state, so nothing is decoded twice.
        if (savedInstanceState == null) {
            getIntentData();
        } else {
            restoreParamsFromBundle(savedInstanceState);
        }
        // degraded page: open the H5 fallback instead and close this activity
        if ("1".equals(degrade)) {
            // The flag lets the layout and close button below still be set up, but the early
            // return then skips the sensor and loader setup.
            mIsNeedReturnOnCreate = true;
            // With an empty fallback URL, the activity only closes: no error is recorded and no
            // page opens.
            if (!TextUtils.isEmpty(mFallBackUrl)) {
                RnMonitor.recordLoadError(BrnPageLoader.ERROR_H5_DEGRADE, "degrade h5");
                DevConfig.getInstance().openH5(this, mFallBackUrl);
            }
            // finish() does not leave onCreate, so execution continues into the layout setup
            // below.
            finish();
        }

        setContentView(R.layout.activity_base_rn);
        setFullScreen(this);
        mReactRootView = findViewById(R.id.rrv_root);
        findViewById(R.id.rn_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Stops here on the degraded path, so mPageLoader and mReactInstanceManager stay null for
        // the rest of this instance.
        if (mIsNeedReturnOnCreate) return;

        if (mComponentParams != null) {
            // Only a true ShowClose value changes the close button's visibility; otherwise it
            // keeps its layout value.
            if (mComponentParams.getBoolean("ShowClose")) {
                findViewById(R.id.rn_close_iv).setVisibility(View.VISIBLE);
            }
        }

        if (mComponentParams != null) {
            // Any value other than "0" registers the sensor, including values such as "5". The
            // handler then matches none of its modes for such a value and never rotates.
            if (!"0".equals(mComponentParams.getString(AUTO_ROTATE, "0"))) {
                mChangeOrientationHandler = new ChangeOrientationHandler(this);
                SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                // With no sensor service or no accelerometer, no listener is registered and the
                // page keeps its orientation.
                if (mSensorManager != null) {
                    Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (mSensor != null) {
                        mOrientationSensorListener = new OrientationSensorListener(mChangeOrientationHandler);
                        mSensorManager.registerListener(mOrientationSensorListener, mSensor, SensorManager.SENSOR_DELAY_UI);
                    }
                }
            }
        }

        // The fallback URL and root view are set before startLoad, and the instance manager is
        // read only after it.
        mPageLoader = new BrnPageLoader();
        mPageLoader.setH5Url(mFallBackUrl);
        mPageLoader.setRootView(mReactRootView);
        mPageLoader.startLoad(getComponentModule(), BaseReactActivity.this, mComponentParams, getMainComponentName());
        mReactInstanceManager = mPageLoader.getInstanceManager();

    }


    /**
     * Non-static, so it reads the activity's current mComponentParams each time a message arrives.
     */
    class ChangeOrientationHandler extends Handler {

        private Activity activity;

        /**
         * Built in onCreate with no Looper argument, so it runs on the looper of the thread that
         * created it.
         */
        public ChangeOrientationHandler(Activity activity) {
            this.activity = activity;
        }

        /**
         * onDestroy passes null here. The checks in handleMessage then skip any message that is
         * still queued.
         */
        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // On API 26 exactly, every message is dropped, and super.handleMessage is skipped too.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                return;
            }
            switch (msg.what) {
                // orientation update from the sensor listener
                case OrientationSensorListener.MSG_ORIENTATION_CHANGED:
                    if (mComponentParams != null) {
                        // A missing autoRotate key reads as "0", which returns before any
                        // orientation change.
                        String autoRotate_mode = mComponentParams.getString(AUTO_ROTATE, "0");
                        if ("0".equals(autoRotate_mode)) {
                            return;
                        }
                        // arg1 is split into four ranges. For example, 90 gives reverse landscape,
                        // 180 reverse portrait, 270 landscape and 10 portrait, each only if the
                        // mode allows that axis ("2" or "3" for landscape, "1" or "3" for
                        // portrait). The exact values 0, 45, 135, 225, 315 and 360 match no
                        // branch. Checking the current requested orientation avoids requesting the
                        // same one again.
                        if (msg.arg1 > 45 && msg.arg1 < 135) { // 横屏反向
                            if ((AUTO_ROTATE_LANDSCAPE.equals(autoRotate_mode) || AUTO_ROTATE_FULL.equals(autoRotate_mode))
                                    && activity != null && !activity.isFinishing()
                                    && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        } else if (msg.arg1 > 135 && msg.arg1 < 225) {
                            // 竖屏反向
                            if ((AUTO_ROTATE_PORTRAIT.equals(autoRotate_mode) || AUTO_ROTATE_FULL.equals(autoRotate_mode))
                                    && activity != null && !activity.isFinishing()
                                    && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            }
                        } else if (msg.arg1 > 225 && msg.arg1 < 315) {
                            //横屏正向
                            if ((AUTO_ROTATE_LANDSCAPE.equals(autoRotate_mode) || AUTO_ROTATE_FULL.equals(autoRotate_mode))
                                    && activity != null && !activity.isFinishing()
                                    && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        } else if ((msg.arg1 > 315 && msg.arg1 < 360) || (msg.arg1 > 0 && msg.arg1 < 45)) {
                            //竖屏正向
                            if ((AUTO_ROTATE_PORTRAIT.equals(autoRotate_mode) || AUTO_ROTATE_FULL.equals(autoRotate_mode))
                                    && activity != null && !activity.isFinishing()
                                    && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Public and static, so it can be applied to any activity, not only this one.
     */
    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        // From API 21 the content is laid out behind the system bars and both bars are made
        // transparent. The translucent flags are cleared first so they do not override the
        // transparent colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected abstract String getScriptPath();

    /**
     * With no Intent, all fields keep their initial values, including an empty component name.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        mComponentName = intent.getStringExtra("rctModuleName");
        mComponentModule = intent.getStringExtra("rctModule");
        // getStringExtra is called twice. An empty or missing degrade extra falls back to "2".
        degrade  = TextUtils.isEmpty(intent.getStringExtra("degrade")) ? "2" : intent.getStringExtra("degrade");
        mFallBackUrl = intent.getStringExtra("fallbackurl");
        String base64Params = intent.getStringExtra("rctModuleParams");
        // Without rctModuleParams, mComponentParams stays null, which turns off the close button
        // and auto-rotate checks in onCreate.
        if(null != base64Params){
            mComponentParams = BundleParamParser.parse(base64Params);
        }
    }

    /**
     * hide bottom ui menu
     */
    public abstract void hideBottomUIMenu();

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    /**
     * The React host is resumed before any pending permission result is delivered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
        // Running the result here and not in onRequestPermissionsResult delivers it only once the
        // activity is resumed.
        if (mPermissionsCallback != null) {
            mPermissionsCallback.invoke();
            mPermissionsCallback = null;
        }
    }

    /**
     * super.onDestroy runs first, and the sensor, handler and loader are cleaned up after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer is looked up again so the listener is removed from the same sensor it
        // was registered on.
        if (mSensorManager != null && mOrientationSensorListener != null) {
            Sensor mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mSensor != null) {
                mSensorManager.unregisterListener(mOrientationSensorListener, mSensor);
            }
        }
        // Removing queued messages and clearing the activity reference stops a late sensor message
        // from acting on a destroyed activity.
        if (mChangeOrientationHandler != null) {
            mChangeOrientationHandler.removeMessages(OrientationSensorListener.MSG_ORIENTATION_CHANGED);
            mChangeOrientationHandler.setActivity(null);
        }


        if (mPageLoader != null) {
            mPageLoader.destroy(this);
        }
    }

    /**
     * Results go to both the React host and DevConfig, and super is not called here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
        DevConfig.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // track fast-forward presses so a long press can open the dev menu
        if (mReactInstanceManager != null && DevConfig.getInstance().isDevMode()
                && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event.startTracking();
            return true;
        }
        // Other keys, and all keys when not in dev mode, get the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Dev shortcuts apply only when a React host exists and DevConfig reports dev mode.
        if (mReactInstanceManager != null && DevConfig.getInstance().isDevMode()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
            // The recognizer reports true when R is pressed twice in a row, and that reloads the
            // JS bundle.
            boolean didDoubleTapR =
                    Assertions.assertNotNull(mDoubleTapReloadRecognizer)
                            .didDoubleTapR(keyCode, getCurrentFocus());
            if (didDoubleTapR) {
                mReactInstanceManager.getDevSupportManager().handleReloadJS();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * This fires only for keys on which onKeyDown called startTracking, here only fast-forward.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mReactInstanceManager != null && DevConfig.getInstance().isDevMode()) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                mReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * With a React host, the back press goes to JS first, and the host calls
     * invokeDefaultOnBackPressed if JS does not handle it.
     */
    @Override
    public void onBackPressed() {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called back by the React host to run the normal Activity back behaviour, which closes this
     * activity.
     */
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * When a React host exists, the Intent is passed only to it and super is not called.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Reads the same keys that onSaveInstanceState writes, applying the same "2" default for
     * degrade.
     */
    private void restoreParamsFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        mComponentName = savedInstanceState.getString("rctModuleName");
        mComponentModule = savedInstanceState.getString("rctModule");
        degrade  = TextUtils.isEmpty(savedInstanceState.getString("degrade")) ? "2" : savedInstanceState.getString("degrade");
        mFallBackUrl = savedInstanceState.getString("fallbackurl");
        mComponentParams = savedInstanceState.getBundle("rctModuleParams");
    }

    /**
     * Runs after onCreate has already read the same Bundle, so it rewrites the same values.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreParamsFromBundle(savedInstanceState);
    }

    /**
     * The keys must match those in restoreParamsFromBundle, or re-creation loses the launch
     * parameters.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("rctModuleName", mComponentName);
        outState.putString("rctModule", mComponentModule);
        outState.putBundle("rctModuleParams", mComponentParams);
        outState.putString("degrade", degrade);
        outState.putString("fallbackurl", mFallBackUrl);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runtime permission requests exist only from API 23. On older levels this call only stores
     * the listener.
     */
    @Override
    public void requestPermissions(
            String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The reply is wrapped and stored for onResume. The listener is cleared only when it returns
     * true, so a false return keeps it for a later result.
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {

        mPermissionsCallback =
                new Callback() {
                    @Override
                    public void invoke(Object... args) {
                        if (mPermissionListener != null
                                && mPermissionListener.onRequestPermissionsResult(
                                requestCode, permissions, grantResults)) {
                            mPermissionListener = null;
                        }
                    }
                };
    }
    /**
     * Returns the input unchanged when it is null or empty, or when encoding throws.
     */
    private String urlEncode(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                return URLEncoder.encode(str, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

}

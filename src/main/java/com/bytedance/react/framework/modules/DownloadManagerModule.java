/*
 * Passes JS download requests to the system DownloadManager through DownloadHelper. It also
 * forwards each download-complete broadcast to that helper by download id. The receiver is
 * registered in the constructor and unregistered, and the helper released, when the catalyst
 * instance is destroyed. The JS callback reports only whether starting the download threw, not
 * whether it finished.
 */
package com.bytedance.react.framework.modules;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import app.optional.rn.DownloadHelper;
import app.optional.rn.RnUtils;

import javax.annotation.Nonnull;

public class DownloadManagerModule extends ReactContextBaseJavaModule {
    private DownloadHelper downloadManagerHelper;
    /**
     * Kept so the receiver is unregistered from the same context it was registered on.
     */
    private ReactApplicationContext reactApplicationContext;

    public DownloadManagerModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        DownloadManager downloadManager = (DownloadManager) reactContext.getSystemService(Context.DOWNLOAD_SERVICE);

        downloadManagerHelper=new DownloadHelper(downloadManager);

        //注册广播接收下载完成事件
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // broadcastReceiver is a field initializer, and Java runs those before the constructor
        // body, so it is non-null here.
        reactContext.registerReceiver(broadcastReceiver, downloadCompleteIntentFilter);
        reactApplicationContext = reactContext;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Release and unregister follow super, so no completion broadcast reaches the helper after
        // teardown.
        downloadManagerHelper.release();
        reactApplicationContext.unregisterReceiver(broadcastReceiver);
    }

    //广播监听下载完成
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any other action that reaches this receiver.
            if(intent == null || !DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                return;
            }

            // -1 is the fallback when the extra is missing, so it is treated as having no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == -1) {
                return;
            }

            downloadManagerHelper.onDownloadComplete(downloadId);
        }
    };

    @Nonnull
    @Override
    public String getName() {
        return "DownloadManagerModule";
    }


    @ReactMethod
    public void download(String url, final Callback callback) {
        try {
            downloadManagerHelper.download(url);
            // Success means only that download() returned without throwing. Completion goes to the
            // helper through the receiver, not to this callback.
            callback.invoke(RnUtils.success());
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception is reduced to one fixed message after its stack trace is printed.
            callback.invoke(RnUtils.fail("download failed"));
        }
    }
}

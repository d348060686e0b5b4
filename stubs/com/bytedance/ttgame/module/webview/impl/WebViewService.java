// Stand-in for the game SDK's web view page: opens the URL with an ACTION_VIEW intent that carries
// the title and the extras.
package com.bytedance.ttgame.module.webview.impl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.ttgame.module.webview.api.IWebViewService;

public class WebViewService implements IWebViewService {
    private static final String TAG = "WebViewService";

    @Override
    public void showWebView(Activity activity, String title, String url, Bundle extras) {
        if (activity == null || TextUtils.isEmpty(url)) {
            Log.w(TAG, "no activity or url to show");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("title", title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "nothing can open " + url);
        }
    }
}

// Stand-in for the game SDK's web view service interface: shows a web page.
package com.bytedance.ttgame.module.webview.api;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.ttgame.framework.module.spi.IService;

public interface IWebViewService extends IService {

    void showWebView(Activity activity, String title, String url, Bundle extras);
}

// Stand-in for the game SDK's share service interface: shows a share panel for some content.
package com.bytedance.ttgame.module.share.api;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.IService;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;

public interface IShareService extends IService {

    void showPanel(Activity activity, TTPanelContent content);
}

// Stand-in for the game SDK's share panel content: the share model and how the panel looks.
package com.bytedance.ttgame.module.share.api.panel;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.entity.TTShareModel;

public class TTPanelContent {
    private final Activity activity;
    private final String cancelBtnText;
    private final TTShareModel shareContent;
    private final String panelId;

    TTPanelContent(Activity activity, String cancelBtnText, TTShareModel shareContent, String panelId) {
        this.activity = activity;
        this.cancelBtnText = cancelBtnText;
        this.shareContent = shareContent;
        this.panelId = panelId;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public TTShareModel getShareContent() {
        return shareContent;
    }

    public String getPanelId() {
        return panelId;
    }
}

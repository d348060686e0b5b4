// Stand-in for the game SDK's share panel content builder.
package com.bytedance.ttgame.module.share.api.panel;

import android.app.Activity;

import com.bytedance.ttgame.module.share.api.entity.TTShareModel;

public class TTPanelContentBuilder {
    private final Activity activity;
    private String cancelBtnText;
    private TTShareModel shareContent;
    private String panelId;

    public TTPanelContentBuilder(Activity activity) {
        this.activity = activity;
    }

    public TTPanelContentBuilder withCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
        return this;
    }

    public TTPanelContentBuilder withShareContent(TTShareModel shareContent) {
        this.shareContent = shareContent;
        return this;
    }

    public TTPanelContentBuilder withPanelId(String panelId) {
        this.panelId = panelId;
        return this;
    }

    public TTPanelContent build() {
        return new TTPanelContent(activity, cancelBtnText, shareContent, panelId);
    }
}

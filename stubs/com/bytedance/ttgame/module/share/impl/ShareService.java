// Stand-in for the game SDK's share service: a dialog listing the share channels; a channel sends
// the content through the system share sheet, and the result goes to the model's callback.
package com.bytedance.ttgame.module.share.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;
import com.bytedance.ttgame.module.share.api.entity.TTShareModel;
import com.bytedance.ttgame.module.share.api.entity.TTShareResult;
import com.bytedance.ttgame.module.share.api.panel.TTPanelContent;
import com.bytedance.ttgame.module.share.api.panel.TTShareItemType;

public class ShareService implements IShareService {
    private static final int CODE_SUCCESS = 10000;
    private static final int CODE_CANCEL = 10001;
    private static final int CODE_NO_SHARE_APP = 10002;

    private static final int[] CHANNELS = {
        TTShareItemType.WECHAT, TTShareItemType.MOMENTS, TTShareItemType.QQ,
        TTShareItemType.WEIBO, TTShareItemType.DOUYIN, TTShareItemType.SYSTEM
    };

    @Override
    public void showPanel(final Activity activity, TTPanelContent content) {
        if (activity == null || content == null || content.getShareContent() == null) {
            return;
        }
        final TTShareModel model = content.getShareContent();
        String[] names = new String[CHANNELS.length];
        for (int i = 0; i < CHANNELS.length; i++) {
            names[i] = TTShareItemType.getChannel(CHANNELS[i]);
        }
        String cancelText = TextUtils.isEmpty(content.getCancelBtnText())
                ? activity.getString(android.R.string.cancel) : content.getCancelBtnText();
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> share(activity, model, CHANNELS[which]))
                .setNegativeButton(cancelText, (dialog, which) -> report(model, TTShareItemType.UNKNOWN, CODE_CANCEL, "cancel"))
                .setOnCancelListener(dialog -> report(model, TTShareItemType.UNKNOWN, CODE_CANCEL, "cancel"))
                .show();
    }

    private void share(Activity activity, TTShareModel model, int channel) {
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(model.getText())) {
            text.append(model.getText());
        }
        if (!TextUtils.isEmpty(model.getLinkUrl())) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(model.getLinkUrl());
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, model.getTitle());
        send.putExtra(Intent.EXTRA_TITLE, model.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(Intent.createChooser(send, model.getTitle()));
            report(model, channel, CODE_SUCCESS, "success");
        } catch (ActivityNotFoundException e) {
            report(model, channel, CODE_NO_SHARE_APP, "no app can share");
        }
    }

    private static void report(TTShareModel model, int channel, int code, String message) {
        TTShareEventCallback callback = model.getEventCallBack();
        if (callback != null) {
            callback.onShareResultEvent(new TTShareResult(channel, code, message));
        }
    }
}

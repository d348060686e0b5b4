// Stand-in for the game SDK's share content model: what to share and whom to tell the result.
package com.bytedance.ttgame.module.share.api.entity;

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback;

public class TTShareModel {
    private final String title;
    private final String linkUrl;
    private final String thumbnailUrl;
    private final String text;
    private final boolean onlyShareH5;
    private final TTShareEventCallback eventCallBack;

    private TTShareModel(Builder builder) {
        title = builder.title;
        linkUrl = builder.linkUrl;
        thumbnailUrl = builder.thumbnailUrl;
        text = builder.text;
        onlyShareH5 = builder.onlyShareH5;
        eventCallBack = builder.eventCallBack;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getText() {
        return text;
    }

    public boolean isOnlyShareH5() {
        return onlyShareH5;
    }

    public TTShareEventCallback getEventCallBack() {
        return eventCallBack;
    }

    public static class Builder {
        private String title;
        private String linkUrl;
        private String thumbnailUrl;
        private String text;
        private boolean onlyShareH5;
        private TTShareEventCallback eventCallBack;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setIsOnlyShareH5(boolean onlyShareH5) {
            this.onlyShareH5 = onlyShareH5;
            return this;
        }

        public Builder setEventCallBack(TTShareEventCallback eventCallBack) {
            this.eventCallBack = eventCallBack;
            return this;
        }

        public TTShareModel build() {
            return new TTShareModel(this);
        }
    }
}

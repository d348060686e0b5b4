package com.bytedance.react.framework;

/**
 * 竖屏的 RN 页面（rnpage_p）
 */
public class GReactNativeActivityPortrait extends GReactNativeActivity {
}

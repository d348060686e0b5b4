// Stand-in for the game SDK's flavor helper: whether this build is the China ("cn") flavor,
// read from the SDK's build flavor constant.
package com.bytedance.ttgame.framework.module.util

import com.bytedance.ttgame.module.rn.api.BuildConfig

fun isCnFlavor(): Boolean = BuildConfig.FLAVOR == "cn"

/*
 * Global mutable fields read by the ad screens. init passes appId to TTAdSdk, so appId has to be
 * set before init runs.
 */
package com.garmedor.translate.ttad

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Ad settings: filled from saved prefs by TranslateApp.initAds and from the fetched config by the
 * splash screens. The app wall, banner and reward gate follow the one ad switch.
 */
object AdConfig {
    @JvmField var appId: String? = ""
    @JvmField var splashId: String? = ""
    @JvmField var nativeId: String? = ""
    @JvmField var rewardVideoId: String? = ""
    @JvmField var bannerAdId: String? = ""

    @JvmField var enabled = false

    /**
     * Both gates mirror enabled; neither has a switch of its own.
     */
    val isAppWallEnabled: Boolean
        get() = enabled

    val isRewardEnabled: Boolean
        get() = enabled

    @JvmStatic
    fun init(context: Context) {
        TTAdSdk.init(context, appId)
    }

    @JvmStatic
    fun getManager(): TTAdManager = TTAdSdk.getAdManager()
}

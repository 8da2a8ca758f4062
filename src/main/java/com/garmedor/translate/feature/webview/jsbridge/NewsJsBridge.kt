/*
 * Keeps close from JsBridgeBase and adds openNews, which hands the page's url to
 * KotlinWebViewActivity.startUrl.
 */
package com.garmedor.translate.feature.webview.jsbridge

import android.app.Activity
import android.webkit.JavascriptInterface
import com.garmedor.translate.feature.webview.KotlinWebViewActivity

/**
 * The "news" interface: lets the page open a news link in a new web page screen.
 */
class NewsJsBridge(activity: Activity) : JsBridgeBase(activity) {

    @JavascriptInterface
    fun openNews(url: String) {
        KotlinWebViewActivity.startUrl(activity, url)
    }
}

/*
 * JavaScript calls arrive on a WebView background thread, so close posts finish to the UI thread.
 */
package com.garmedor.translate.feature.webview.jsbridge

import android.app.Activity
import android.webkit.JavascriptInterface

/**
 * Base of the objects the web page screen adds to its page as JavaScript interfaces.
 */
open class JsBridgeBase(protected val activity: Activity) {

    @JavascriptInterface
    fun close() {
        activity.runOnUiThread { activity.finish() }
    }
}

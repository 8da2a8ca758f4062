/*
 * Lets the host activity hand its onActivityResult to a helper such as KotlinWebChromeClient.
 */
package com.garmedor.translate.feature.webview

import android.content.Intent

/**
 * Gets the web page screen's activity results.
 */
interface ActivityResultCallback {
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}

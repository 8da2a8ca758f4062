/*
 * Belongs to one activity. Progress goes to the WebView's parent only when that parent is an
 * HnWebViewWithProgress. A file chooser starts a GET_CONTENT pick, and the activity must pass the
 * result back through handleActivityResult.
 */
package com.garmedor.translate.feature.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.garmedor.translate.view.HnWebViewWithProgress

/**
 * Feeds the page's load progress to its HnWebViewWithProgress and answers file pickers through the
 * activity's result.
 */
class KotlinWebChromeClient(private val activity: Activity) : WebChromeClient(), ActivityResultCallback {

    /**
     * The page's pending chooser callback; at most one is held at a time.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        (view?.parent as? HnWebViewWithProgress)?.setProgress(newProgress)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // A chooser that is still pending gets null first, so the earlier request is answered
        // before the new one replaces it.
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        activity.startActivityForResult(intent, REQUEST_FILE_CHOOSER)
        // True tells the WebView that the app will answer the callback.
        return true
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return
        }
        // parseResult gives null for a cancelled pick, and the page receives that as no file.
        // Clearing the callback keeps a later result from reaching a spent one.
        filePathCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
        filePathCallback = null
    }

    companion object {
        const val REQUEST_FILE_CHOOSER = 1001
    }
}

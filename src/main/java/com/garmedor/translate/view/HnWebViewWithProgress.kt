/*
 * Hosts a WebView with a horizontal ProgressBar laid over its top edge. The page client shows the
 * bar when a load starts and hides it when the load finishes. Meanwhile the chrome client feeds
 * load progress into setProgress, which also hides the bar at 100.
 */
package com.garmedor.translate.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * A WebView under a thin progress bar that shows while a page loads. Links open inside the view.
 */
class HnWebViewWithProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val webView: WebView = WebView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)

    init {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                setProgress(newProgress)
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Matches the 0 to 100 scale that onProgressChanged reports.
        progressBar.max = 100
        // The bar is added after the WebView, so the FrameLayout draws it on top. Its height is
        // 3dp, e.g. 6 px at density 2.0, truncated by toInt.
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, (3 * resources.displayMetrics.density).toInt()))
    }

    fun setProgress(progress: Int) {
        progressBar.progress = progress
        // Any value below 100 shows the bar again, even after onPageFinished hid it.
        progressBar.visibility = if (progress >= 100) View.GONE else View.VISIBLE
    }
}

/*
 * Hosts a single web page in the progress-bar WebView widget, under a toolbar that closes the
 * screen and an optional title. The companion starters put a URL and a title into the launch
 * Intent. initViews reads them, loads the page, attaches the native JavaScript bridges only when
 * the page is the built-in default, and then installs the chrome client. Activity results go to
 * the chrome client and to every registered callback, and Back walks the page history before it
 * leaves.
 */
package com.garmedor.translate.feature.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.garmedor.translate.feature.webview.jsbridge.JsBridgeBase
import com.garmedor.translate.feature.webview.jsbridge.NewsJsBridge
import com.garmedor.translate.mvp.BaseActivityTemp
import com.garmedor.translate.mvp.contract.PresenterContract
import com.garmedor.translate.statusbar.StatusBarUtils
import com.garmedor.translate.view.HnWebViewWithProgress

import language.translate.text.stylish.artfont.R

class KotlinWebViewActivity : BaseActivityTemp(), KotlinWebViewView {

    private var webViewWithProgress: HnWebViewWithProgress? = null
    private var toolbar: Toolbar? = null
    private var title: String? = null
    private val defaultUrl = "https://prod.company.example/snaptrans.html"
    /**
     * Starts as the default page and is replaced only when the launch Intent carries the URL
     * extra. It must be settled before initToolbarAndWebView runs, because that method loads it at
     * once.
     */
    private var url: String? = defaultUrl

    /**
     * Maps each JavaScript global name to its bridge object. registerJsInterfaces fills the map,
     * and initViews attaches every entry to the WebView.
     */
    private val jsInterfaces = HashMap<String, JsBridgeBase>()
    private var webChromeClient: KotlinWebChromeClient? = null
    /**
     * Every entry receives every activity result, so each callback has to check the request code
     * itself.
     */
    private val jsCallbacks = HashMap<String, ActivityResultCallback>()

    /**
     * Builds a new presenter on each call rather than returning a stored one.
     */
    override fun getPresenter(): PresenterContract? {
        return createPresenter()
    }

    /**
     * Back first steps through the page's history. The activity closes only when there is nothing
     * left to go back to.
     */
    override fun onBackPressed() {
        if (webViewWithProgress != null) {
            val webView = webViewWithProgress!!.webView
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * Loads url immediately, so the Intent extras must already have been read when this is called.
     */
    private fun initToolbarAndWebView() {
        toolbar = findViewById(R.id.toolbar)
        toolbar?.title = ""
        setSupportActionBar(toolbar)
        // Toolbar navigation closes the screen outright, without going back through the page
        // history.
        toolbar?.setNavigationOnClickListener { finish() }
        webViewWithProgress = findViewById(com.garmedor.translate.R.id.webView)
        webViewWithProgress?.webView?.loadUrl(url)

    }

    override fun getLayoutId(): Int {
        return com.garmedor.translate.R.layout.activity_kotlinwebview
    }

    override fun onSetupFinished() {

    }

    override fun onDestroyHook() {

    }

    override fun createPresenter(): KotlinWebViewPresenter? {
        return KotlinWebViewPresenter(this)
    }

    @SuppressLint("JavascriptInterface")
    override fun initViews() {
        if (StatusBarUtils.setStatusBarMode(this, false)) {
            StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, com.garmedor.translate.R.color.colorPrimary))
        }

        if (intent.hasExtra(extraUrlKey)) {
            url = intent.getStringExtra(extraUrlKey)
        }

        if (intent.hasExtra(extraTitleKey)) {
            title = intent.getStringExtra(extraTitleKey)
        }

        initToolbarAndWebView()
        // The title view is set only for a non-empty title; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tv_title).text = title
        }

        // Bridges are registered before the URL check so the map is ready. A passed-in URL whose
        // text equals the default page string also gets them, because the test compares text only.
        registerJsInterfaces()
        // Only the app's own default page gets the native bridge; a page a caller passes in does not.
        if (url == defaultUrl) jsInterfaces.forEach { (key, value) ->
            webViewWithProgress?.webView?.addJavascriptInterface(value, key)
        }

        // Runs after the bridges are set up. The client is created on every version so activity
        // results can reach it, but it is attached to the WebView only from Android O on.
        setupWebChromeClient()
    }

    override fun setupStatusBarPadding(): Boolean {
        // Pushes the top view down by the status-bar height so the toolbar is not drawn under the
        // status bar.
        findViewById<View>(com.garmedor.translate.R.id.layout_top_view)?.setPadding(
            0,
            StatusBarUtils.getStatusBarHeight(this),
            0,
            0
        )
        return true
    }

    private fun setupWebChromeClient() {
        webChromeClient = KotlinWebChromeClient(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webViewWithProgress?.webView?.webChromeClient = webChromeClient
        }
    }

    // 添加js交互
    private fun registerJsInterfaces() {
        // The key becomes the name of the object that page scripts call, so renaming it changes
        // what the page must use.
        jsInterfaces["news"] = NewsJsBridge(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the chrome client first, then each callback in the map's iteration order.
        webChromeClient?.handleActivityResult(requestCode, resultCode, data)
        jsCallbacks.values.forEach {
            it.handleActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Intent extra keys shared by the starters below and by initViews.
         */
        val extraUrlKey = "data_url"
        val extraTitleKey = "data_title"

        /**
         * NEW_TASK lets this be called with a non-Activity context, such as an application or a
         * service.
         */
        fun startUrl(context: Context, url: String) {
            context.startActivity(Intent(context, KotlinWebViewActivity::class.java).apply {
                putExtra(extraUrlKey, url)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }

        /**
         * The language string is placed into the page path exactly as given, without any encoding.
         */
        fun startHelpGuide(context: Context, language: String) {
            //use language
            val url = "http://app.company.example/h5page/trans/help/$language"
            val title = context.getString(com.garmedor.translate.R.string.text_function_guide)
            startWithTitle(context, url, title)
        }

        fun startDisclaimer(context: Context) {
            val url = "http://www.legal.example/agreement-fanyi.html"
            val title = context.getString(com.garmedor.translate.R.string.text_disclaimer)
            startWithTitle(context, url, title)
        }

        /**
         * Opens the screen on its default page.
         */
        fun start(context: Context) {
            // No URL extra is set, so the page stays the default one and the native bridge is
            // attached.
            context.startActivity(Intent(context, KotlinWebViewActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
        }

        /**
         * Sets both extras, so the given title is shown over the given page. The bridge is
         * attached only if the URL text matches the default.
         */
        fun startWithTitle(context: Context, url: String, title: String) {
            context.startActivity(
                Intent(context, KotlinWebViewActivity::class.java).apply {
                    putExtra(extraUrlKey, url)
                    putExtra(extraTitleKey, title)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }
    }
}

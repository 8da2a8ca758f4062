/*
 * Robolectric tests of the push message list, the push detail screen and the web page screen. The
 * file also holds toolbarBackCloses, which the other screen tests in this package use too. The
 * list test saves two messages through AppPrefs, builds the list from the intent
 * PushMessageActivity.start produced and lays the RecyclerView out by hand. It then follows a tap
 * into the detail screen. The web test opens KotlinWebViewActivity once with a caller's URL and
 * title and once with start(), and compares the loaded URL and the registered JavaScript
 * interface.
 */
package com.garmedor.translate.splash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmedor.translate.R
import com.garmedor.translate.feature.push.PushMessageActivity
import com.garmedor.translate.feature.push.PushMessageEntity
import com.garmedor.translate.feature.push.detail.PushMessageDetailActivity
import com.garmedor.translate.feature.webview.KotlinWebViewActivity
import com.garmedor.translate.feature.webview.jsbridge.NewsJsBridge
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.view.HnWebViewWithProgress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Taps the toolbar's navigation button, found by its content description, and tells whether the screen closed. */
internal fun Activity.toolbarBackCloses(): Boolean {
    val found = ArrayList<View>()
    // The search matches content descriptions by case-insensitive substring, so it finds the
    // navigation button without knowing its id.
    findViewById<View>(R.id.toolbar).findViewsWithText(found, getString(R.string.back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
    // single() fails the test when the toolbar has no such button or has more than one.
    found.single().performClick()
    // True only if the click handler called finish().
    return isFinishing
}

@RunWith(RobolectricTestRunner::class)
class PushWebTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun pushListNewestFirstAndDetail() {
        // The messages are saved oldest first, so a list kept in save order would put Old news on
        // top and fail the checks below.
        AppPrefs.savePushMessage(PushMessageEntity("1", "Old news", "The older message", 1_000L))
        AppPrefs.savePushMessage(PushMessageEntity("2", "Fresh news", "The newer message", 2_000L))
        PushMessageActivity.start(app)
        // The intent that start() sent through the application is replayed into the built
        // activity, so whatever start() put in it reaches the screen.
        val list = Robolectric.buildActivity(PushMessageActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // A detached RecyclerView binds no rows until it is measured and laid out; without this
        // step row() finds no holder and its !! throws.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        fun row(i: Int) = recycler.findViewHolderForAdapterPosition(i)!!.itemView
        assertEquals("Fresh news", row(0).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("Old news", row(1).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.iv_dot).visibility)

        row(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single throws if message 2 was stored twice or not at all, so this check also proves the
        // saves did not duplicate it.
        assertTrue(AppPrefs.pushMessages.single { it.messageId == "2" }.isCheck)
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(PushMessageDetailActivity::class.java.name, opened.component!!.className)

        val detail = Robolectric.buildActivity(PushMessageDetailActivity::class.java, opened).setup().get()
        assertEquals("Fresh news", detail.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("The newer message", detail.findViewById<TextView>(R.id.tv_content).text.toString())
        // 2_000 ms is two seconds after the Unix epoch, so a formatted date that begins with its
        // year starts with 1970.
        assertTrue(detail.findViewById<TextView>(R.id.tv_time).text.startsWith("1970"))
        assertTrue(detail.toolbarBackCloses())
        assertTrue(list.toolbarBackCloses())
    }

    @Test
    fun webPageLoadsUrlUnderTitle() {
        KotlinWebViewActivity.startWithTitle(app, "http://127.0.0.1/help.html", "Function guide")
        val web = Robolectric.buildActivity(KotlinWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Function guide", web.findViewById<TextView>(R.id.tv_title).text.toString())
        val view = web.findViewById<HnWebViewWithProgress>(R.id.webView).webView
        assertEquals("http://127.0.0.1/help.html", shadowOf(view).lastLoadedUrl)
        // a page a caller passes in gets no native bridge; the screen's own page does
        assertNull(shadowOf(view).getJavascriptInterface("news"))
        assertTrue(web.toolbarBackCloses())

        KotlinWebViewActivity.start(app)
        val own = Robolectric.buildActivity(KotlinWebViewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val ownView = own.findViewById<HnWebViewWithProgress>(R.id.webView).webView
        // start() without a URL loads the screen's own https page.
        assertTrue(shadowOf(ownView).lastLoadedUrl.startsWith("https://"))
        assertTrue(shadowOf(ownView).getJavascriptInterface("news") is NewsJsBridge)
    }
}

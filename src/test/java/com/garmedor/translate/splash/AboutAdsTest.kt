/*
 * Robolectric tests of two screens. AboutActivity must show its version, open
 * KotlinWebViewActivity with the text_menu_yinsi title from the rl_user_yinsi row, and close from
 * its toolbar. RewardVideoActivity, whose ad gets no fill, must show the no-fill toast and leave
 * KEY_SEE_REWARD_VIDEO_TRANS unset. setup() takes each screen to resumed, and each started intent
 * is read from the activity's shadow instead of being launched.
 */
package com.garmedor.translate.splash

import android.os.Looper
import android.widget.TextView
import com.garmedor.translate.R
import com.garmedor.translate.feature.webview.KotlinWebViewActivity
import com.garmedor.translate.ttad.AboutActivity
import com.garmedor.translate.ttad.RewardVideoActivity
import com.ly.ad.manage.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutAdsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aboutShowsVersionAndOpensPrivacyPage() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<android.view.View>(R.id.rl_user_yinsi).performClick()
        val web = shadowOf(about).nextStartedActivity
        assertEquals(KotlinWebViewActivity::class.java.name, web.component!!.className)
        assertEquals(app.getString(R.string.text_menu_yinsi), web.getStringExtra(KotlinWebViewActivity.extraTitleKey))
        assertTrue(about.toolbarBackCloses())
    }

    @Test
    fun unfilledRewardVideoGrantsNothing() {
        val reward = Robolectric.buildActivity(RewardVideoActivity::class.java).setup().get()
        reward.findViewById<android.view.View>(R.id.btn_watch_video).performClick()
        // Runs the work posted to the main looper, where the no-fill answer is handled. Before
        // this runs, neither the toast nor the flag would show the result of the click.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.reward_video_no_fill), ShadowToast.getTextOfLatestToast())
        assertFalse(PrefUtil.getBoolean(app, PrefUtil.KEY_SEE_REWARD_VIDEO_TRANS))
    }
}

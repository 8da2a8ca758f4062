/*
 * Robolectric tests of the launch path. They cover declining the dialog on SplashActivity3, and
 * the first-run trip through TransitionActivity and the user guide into MMainActivity. They also
 * check that a pause and resume while the splash ad is pending still opens MMainActivity only
 * once. Preconditions are set by writing PrefUtil and PrefsHelper flags before a screen is built.
 * Each started intent is popped from the shadow's queue, so a second pop that returns null proves
 * nothing else was started.
 */
package com.garmedor.translate.splash

import android.app.Activity
import android.os.Looper
import android.widget.Button
import com.garmedor.translate.R
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.splash.SplashActivity
import com.garmedor.translate.feature.splash.SplashActivity3
import com.garmedor.translate.feature.userguide.TransitionActivity
import com.garmedor.translate.feature.userguide.TranslateAppUserGuideActivity
import com.garmedor.translate.ttad.AdConfig
import com.garmedor.translate.utils.PrefsHelper
import com.garmedor.translate.utils.PrivacyDialog
import com.ly.ad.manage.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashFlowTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun privacyDialog(): PrivacyDialog {
        // The dialog appears from posted work, so the looper is drained before the latest dialog
        // is looked up. The cast fails if some other kind of dialog was the last one shown.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        return dialog
    }

    @Test
    fun declineFinishesWithoutConsent() {
        val splash = Robolectric.buildActivity(SplashActivity3::class.java).setup().get()
        privacyDialog().findViewById<Button>(R.id.negtive).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(PrefUtil.getBoolean(app, PrefUtil.KEY_tongyi_yinsi))
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun firstRunGoesThroughGuide() {
        // Saved before the splash is built; with it, setup() alone already starts the next screen.
        PrefUtil.saveBoolean(app, PrefUtil.KEY_tongyi_yinsi, true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(TransitionActivity::class.java.name, next.component!!.className)

        val transition = Robolectric.buildActivity(TransitionActivity::class.java, next).setup().get()
        val guide = shadowOf(transition).nextStartedActivityForResult
        assertEquals(TranslateAppUserGuideActivity::class.java.name, guide.intent.component!!.className)
        // The guide flag is already saved when the guide is launched, before any result comes
        // back.
        assertTrue(PrefsHelper.getBoolean2(app, TransitionActivity.KEY_GUIDE_SHOWN, false))

        // receiveResult hands RESULT_OK to the transition screen's onActivityResult, under the
        // request code the guide intent was started with.
        shadowOf(transition).receiveResult(guide.intent, Activity.RESULT_OK, null)
        assertEquals(MMainActivity::class.java.name, shadowOf(transition).nextStartedActivity.component!!.className)
        assertTrue(transition.isFinishing)
    }

    @Test
    fun splashAdIsAskedOnceAcrossResumes() {
        // the user leaves and comes back while the splash ad loads: the next screen opens once
        PrefUtil.saveBoolean(app, PrefUtil.KEY_tongyi_yinsi, true)
        PrefsHelper.saveBoolean(app, TransitionActivity.KEY_GUIDE_SHOWN, true)
        AdConfig.enabled = true
        listOf(SplashActivity3::class.java, SplashActivity::class.java).forEach {
            // pause().resume() imitates leaving and coming back before idle() below handles the
            // posted ad answer.
            val splash = Robolectric.buildActivity(it).setup().pause().resume().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(MMainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
            assertNull(shadowOf(splash).nextStartedActivity)
        }
    }
}

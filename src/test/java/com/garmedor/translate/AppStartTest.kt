/*
 * Walks the first launch under Robolectric: the application, its started service, the launcher
 * splash and the privacy dialog with its agreement link. It then accepts the dialog and checks the
 * main screen and its home fragment. Each idle() on the main looper runs the tasks the previous
 * step posted, before the next assertion reads their effect.
 */
package com.garmedor.translate

import android.os.Looper
import android.text.Spanned
import android.widget.Button
import android.widget.TextView
import com.garmedor.translate.feature.home.HomeFragment
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.splash.SplashActivity3
import com.garmedor.translate.feature.webview.KotlinWebViewActivity
import com.garmedor.translate.service.NoficationService
import com.garmedor.translate.utils.AgreementSpan
import com.garmedor.translate.utils.PrivacyDialog
import com.ly.ad.manage.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun launcherAgreedThenMainShowsHome() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TranslateApp)
        // nextStartedService returns the earliest start, so NoficationService must be the first
        // service the application starts.
        assertEquals(NoficationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity3::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity3::class.java, launch).setup().get()
        // Runs posted work so that the dialog shown after setup exists.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)

        // the agreement link in the message opens the web page screen
        val message = dialog.findViewById<TextView>(R.id.message)
        // single() fails unless exactly one AgreementSpan is in the message text.
        val link = (message.text as Spanned).getSpans(0, message.text.length, AgreementSpan::class.java).single()
        link.onClick(message)
        // nextStartedActivity removes the intent it returns. This intent is therefore consumed
        // here, and the later call sees only the start caused by the positive button.
        val web = shadowOf(splash).nextStartedActivity
        assertEquals(KotlinWebViewActivity::class.java.name, web.component!!.className)
        assertEquals(app.getString(R.string.text_txt_xieyi), web.getStringExtra(KotlinWebViewActivity.extraTitleKey))

        dialog.findViewById<Button>(R.id.positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The accept click must have stored true under KEY_tongyi_yinsi.
        assertTrue(PrefUtil.getBoolean(app, PrefUtil.KEY_tongyi_yinsi))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MMainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MMainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one fragment may be added and visible, or single throws.
        val shown = main.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }
        assertTrue(shown is HomeFragment && shown.requireView().isShown)
    }
}

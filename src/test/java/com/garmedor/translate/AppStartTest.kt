package com.garmedor.translate

import android.os.Looper
import android.widget.Button
import com.garmedor.translate.feature.home.HomeFragment
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.splash.SplashActivity3
import com.garmedor.translate.service.NoficationService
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
        assertEquals(NoficationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity3::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity3::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MMainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MMainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val shown = main.supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }
        assertTrue(shown is HomeFragment && shown.requireView().isShown)
    }
}

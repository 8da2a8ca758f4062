/*
 * Robolectric tests for MainActivity and SplashActivity2, each driven through real lifecycle calls
 * and checked against views, AppPrefs and started intents. Whether MainActivity shows the guide or
 * the main content depends on the guide-finished pref, so tests that need the main view set it
 * before start(). grantBothPermissions turns on overlay drawing and enables TextRecognizeService
 * as an accessibility service, and the ball test calls it midway to see the switch change
 * behavior. The splash tests advance the main looper's clock to follow the countdown, and use
 * launch extras to have a push message saved.
 */
package com.garmedor.translate.feature.main

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.garmedor.translate.R
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.feature.push.PushMessageActivity
import com.garmedor.translate.feature.splash.SplashActivity2
import com.garmedor.translate.feature.userguide.TranslateAppUserGuideActivity
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.utils.AppPrefs
import com.umeng.analytics.MobclickAgent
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter, so each use gets the application of the current test's environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity {
        // setup() takes the activity through to resumed; the idle runs work posted on the way,
        // such as the first view updates.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Both grants are needed before the ball can turn on.
     */
    private fun grantBothPermissions() {
        ShadowSettings.setCanDrawOverlays(true)
        // ENABLED_ACCESSIBILITY_SERVICES holds flattened component names, so writing this one
        // component enables only TextRecognizeService.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, TextRecognizeService::class.java).flattenToString())
    }

    @Test
    fun firstStartShowsGuideAndDrawerRowOpensIt() {
        val activity = start()
        // Without the guide-finished pref the guide container is shown and the main content is
        // hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.guide_container).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_container).visibility)

        val menu = activity.findViewById<ListView>(R.id.lv_left_menu)
        // Drawer row 1 must start TranslateAppUserGuideActivity for a result with request code 4,
        // mark the guide as shown and log the tutorial event as the latest one.
        menu.performItemClick(null, 1, 1)
        val guide = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TranslateAppUserGuideActivity::class.java.name, guide.intent.component!!.className)
        assertEquals(4, guide.requestCode)
        assertTrue(AppPrefs.getBoolean(AppPrefs.getKeyGuideShown(), false))
        assertEquals("TB_userguide_first_open_tutorial_in_setting_page", MobclickAgent.events.last().id)

        // Row 6 must clear its dot in two places: the dot view and the adapter item's showDot
        // flag.
        menu.performItemClick(null, 6, 6)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.iv_dot_more).visibility)
        assertFalse((menu.adapter as DrawerMenuAdapter).getMenuItem(6).showDot)
    }

    @Test
    fun languagePickerSavesPickedSourceLanguage() {
        AppPrefs.putBoolean(AppPrefs.getKeyGuideFinished(), true)
        val activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.main_container).visibility)
        val row = activity.findViewById<View>(R.id.rl_your_lan)
        row.performClick()
        idle()
        // The row stays disabled while the dialog is open and must be enabled again once a
        // language is chosen.
        assertFalse(row.isEnabled)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = findList(dialog.window!!.decorView)
        // Picking position 1 is expected to give Español, saved both as a name and as the code
        // "es".
        list.performItemClick(null, 1, 1)
        idle()
        assertEquals("Español", activity.findViewById<TextView>(R.id.tv_yours_lan).text.toString())
        assertEquals("Español", AppPrefs.getSourceLanguageName())
        assertEquals("es", AppPrefs.getSourceLanguageCode())
        assertTrue(row.isEnabled)
    }

    /**
     * Depth-first search of a view tree for the first ListView; it throws NoSuchElementException
     * when the subtree holds none.
     */
    private fun findList(view: View): ListView {
        if (view is ListView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                // runCatching is inline, so a found list returns from findList itself; when a
                // child's subtree has no list, the exception is caught and the loop tries the next
                // child.
                runCatching { return findList(view.getChildAt(i)) }
            }
        }
        throw NoSuchElementException()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the banner's window is visible, so its flipper runs
    fun ballSwitchFollowsPermissionAndStaysUp() {
        AppPrefs.putBoolean(AppPrefs.getKeyGuideFinished(), true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val activity = controller.get()
        val ball = activity.findViewById<View>(R.id.iv_ball_tf)
        // With neither permission the tap leaves the ball's tag false and brings the guide
        // container back.
        ball.performClick()
        assertEquals(false, ball.tag)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.guide_container).visibility)

        grantBothPermissions()
        // Once both are held, the same tap sets the tag and the saved pref to true and starts
        // FloatBallService.
        ball.performClick()
        assertEquals(true, ball.tag)
        assertTrue(AppPrefs.getBoolean(AppPrefs.floatBallIsShown, false))
        // Drains every started service until the queue is empty, so the check holds whatever order
        // the starts were made in.
        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(FloatBallService::class.java.name in started)

        // both held: coming back opens no settings screen, and the screen is still up 3 s on
        while (shadowOf(activity).nextStartedActivityForResult != null) continue
        controller.pause().stop()
        controller.newIntent(Intent(app, MainActivity::class.java))
        controller.restart().resume()
        // Moves the main looper's clock 4 s ahead, past the 3 s the test waits before checking
        // that the activity has not finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun splash2SavesPushAndOpensItOverMain() {
        // "fm_title" and "FM_BODY" differ in case; both must be read, as the saved title and
        // content.
        val intent = Intent(app, SplashActivity2::class.java)
            .putExtra("fm_title", "Hello").putExtra("FM_BODY", "A new word list")
        val splash = Robolectric.buildActivity(SplashActivity2::class.java, intent).setup().get()
        val saved = AppPrefs.pushMessages.single()
        assertEquals("Hello", saved.title)
        assertEquals("A new word list", saved.content)
        // Robolectric hands back the most recent start first: the message list lies over MainActivity.
        assertEquals(PushMessageActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The splash screen must finish itself after handing over.
        assertTrue(splash.isFinishing)
    }

    @Test
    fun splash2CountsDownThenOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity2::class.java).setup().get()
        val countdown = splash.findViewById<TextView>(R.id.tv_skip_ad)
        // After 1 s the label must read "4s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("4s", countdown.text.toString())
        // At 1 + 3.5 = 4.5 s nothing has started yet; at 4.5 + 1.5 = 6 s MainActivity must be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // With no push extras the launch saves no message.
        assertTrue(AppPrefs.pushMessages.isEmpty())
    }
}

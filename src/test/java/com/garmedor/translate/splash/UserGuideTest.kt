/*
 * Robolectric tests of the two permission screens. TranslateAppUserGuideActivity is walked step by
 * step with its left and right buttons while accessibility and overlay permission are granted
 * along the way. It must finish with RESULT_OK, or with code 1 on back at the first step.
 * PermissionGuideActivity must enable its finish button only when both permissions are granted and
 * an alreadyOpenPermission event has made it re-check, and it must cancel on back. Accessibility
 * is granted by writing the secure setting directly, and overlays through ShadowSettings.
 */
package com.garmedor.translate.splash

import android.app.Activity
import android.content.ComponentName
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garmedor.translate.R
import com.garmedor.translate.feature.userguide.PermissionGuideActivity
import com.garmedor.translate.feature.userguide.TranslateAppUserGuideActivity
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.view.MyKnowDialog
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class UserGuideTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Writes the flattened package/class name of TextRecognizeService as the whole
     * enabled-services list, replacing any earlier value.
     */
    private fun grantAccessibility() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            ComponentName(app, TextRecognizeService::class.java).flattenToString())
    }

    @Test
    fun guideStepsForwardBackAndFinish() {
        val guide = Robolectric.buildActivity(TranslateAppUserGuideActivity::class.java).setup().get()
        val notice = guide.findViewById<TextView>(R.id.userguide_notice_tv)
        val left = guide.findViewById<Button>(R.id.left_btn)
        val right = guide.findViewById<Button>(R.id.right_btn)
        // endsWith leaves room for any text the screen puts before the notice.
        fun shows(text: Int) = assertTrue(notice.text.toString().endsWith(app.getString(text)))

        // no permission yet: step 1 asks for accessibility, its button opens the settings
        shows(R.string.userguide_access_permission_notice)
        left.performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(guide).nextStartedActivity.action)
        // With accessibility now listed, the same left button moves to the next step instead of
        // opening the settings again.
        grantAccessibility()
        left.performClick()
        shows(R.string.userguide_float_permission_notice)
        ShadowSettings.setCanDrawOverlays(true)
        left.performClick()
        assertEquals(View.VISIBLE, guide.findViewById<View>(R.id.userguide_finish_iv).visibility)
        left.performClick()
        shows(R.string.userguide_part_translate_notice)
        left.performClick()
        shows(R.string.userguide_input_translate_notice)
        // From the input step, right moves on to all_translate and left comes back, as the next
        // two checks show.
        right.performClick()
        shows(R.string.userguide_all_translate_notice)
        left.performClick()
        shows(R.string.userguide_input_translate_notice)
        right.performClick()
        assertFalse(guide.isFinishing)
        // Only the second right click from the input step finishes the guide, and it finishes with
        // RESULT_OK (-1).
        right.performClick()
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
    }

    @Test
    fun backOnFirstStepLeavesWithCodeOne() {
        val guide = Robolectric.buildActivity(TranslateAppUserGuideActivity::class.java).setup().get()
        guide.onBackPressed()
        assertTrue(guide.isFinishing)
        // The code is 1, neither RESULT_OK (-1) nor RESULT_CANCELED (0), so a caller can tell a
        // back at the first step from a finished or cancelled guide.
        assertEquals(1, shadowOf(guide).resultCode)
    }

    @Test
    fun permissionGuideFinishesOkOnlyWithBothPermissions() {
        val activity = Robolectric.buildActivity(PermissionGuideActivity::class.java).setup().get()
        val finish = activity.findViewById<Button>(R.id.finish_btn)
        assertFalse(finish.isEnabled)

        ShadowSettings.setCanDrawOverlays(true)
        // The event makes the screen re-check the permissions. idle() then runs any main-looper
        // work it posted before the statuses are read.
        EventBus.getDefault().post("alreadyOpenPermission")
        shadowOf(Looper.getMainLooper()).idle()
        // Overlay permission alone is not enough: the button stays off while accessibility is
        // denied.
        assertFalse(finish.isEnabled)
        assertEquals(app.getString(R.string.permission_granted), activity.findViewById<TextView>(R.id.tv_float_status).text)
        assertEquals(app.getString(R.string.permission_denied), activity.findViewById<TextView>(R.id.tv_access_status).text)

        grantAccessibility()
        EventBus.getDefault().post("alreadyOpenPermission")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(finish.isEnabled)
        finish.performClick()
        // Finishing goes through a MyKnowDialog, and the screen closes with RESULT_OK only after
        // its my_know_btn is tapped.
        val dialog = ShadowDialog.getLatestDialog() as MyKnowDialog
        dialog.findViewById<View>(R.id.my_know_btn).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun permissionGuideBackCancels() {
        val activity = Robolectric.buildActivity(PermissionGuideActivity::class.java).setup().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}

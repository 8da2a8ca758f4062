/*
 * One Robolectric test of a full TranslateClient request against the local server. With the
 * google_btn6 switch on TestActivity flipped, a Google step must fail while the request as a whole
 * still succeeds. The callback writes code and result, and the test polls until code leaves its
 * start value of -1.
 */
package com.garmedor.translate.splash

import android.os.Looper
import android.widget.Switch
import com.garmedor.translate.R
import com.garmedor.translate.TestActivity
import com.garmedor.translatelib.TestServer
import com.garmedor.translatelib.TranslateClient
import com.garmedor.translatelib.request.TranslateRequest
import com.garmedor.translatelib.util.PrefStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestSwitchTest {

    @Test
    fun switchMakesItsEngineStepFail() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // Flipped before the request is sent, so the setting is already in place when the request
        // runs.
        screen.findViewById<Switch>(R.id.google_btn6).performClick()
        TestServer.start(app)

        var code = -1
        var result: String? = null
        TranslateClient.create(app).translate(TranslateRequest("Good morning", "en", "es", "test",
            object : TranslateClient.Callback {
                override fun onResult(code2: Int, result2: String?) {
                    code = code2
                    result = result2
                }
            }))
        val deadline = System.currentTimeMillis() + 60_000
        // Polls for up to 60 s. idle() runs the callbacks posted to the main looper, which in
        // Robolectric is the test thread, so code and result are written on this thread.
        while (code == -1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Google's last step fails as switched; Bing still translates
        assertTrue(PrefStore.getString(app, "GoogleFaildReason")!!.startsWith("GOOGLE_TRANSLATE_ERROR"))
        assertEquals(TranslateClient.SUCCESS, code)
        assertTrue(result!!.isNotEmpty())
    }
}

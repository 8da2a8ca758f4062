/*
 * Robolectric tests of TranslateClient against the local server. They cover a plain translation,
 * the fallback to Microsoft when ErrorPrefs forces a Google step to fail, and both engines failing
 * on an unserved pair. They also cover cancellation and LoadingView's animation. Each request's
 * callback appends to a list that await polls. Failures are read back from the GoogleFaildReason
 * and MicrosoftFaildReason entries of PrefStore.
 */
package com.garmedor.translatelib

import android.content.Context
import android.os.Looper
import android.view.View
import com.garmedor.translatelib.request.TranslateRequest
import com.garmedor.translatelib.util.PrefStore
import com.garmedor.translatelib.view.LoadingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TranslateClientTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Each read calls TranslateClient.create(context) again.
     */
    private val client get() = TranslateClient.create(context)

    @Before
    fun startServer() {
        // Runs before every test: the server launches on the first call, and after that only its
        // address is written.
        TestServer.start(context)
    }

    private class Result(val code: Int, val text: String?)

    private fun request(text: String, target: String, into: MutableList<Result>) =
        TranslateRequest(text, "", target, "test", object : TranslateClient.Callback {
            override fun onResult(code: Int, result: String?) {
                into.add(Result(code, result))
            }
        })

    private fun await(results: List<Result>): Result {
        val deadline = System.currentTimeMillis() + 60_000
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // single() fails if the 60 s ran out with no result, or if the callback fired more than
        // once.
        return results.single()
    }

    @Test
    fun translatesEnglishToSpanish() {
        val results = ArrayList<Result>()
        client.translate(request("Good morning, my friend.", "es", results))
        val result = await(results)
        assertEquals(TranslateClient.SUCCESS, result.code)
        assertEquals("Buenos días, mi amigo.", result.text)
        assertNull(PrefStore.getString(context, "GoogleFaildReason"))
    }

    @Test
    fun failingGoogleStepFallsBackToMicrosoft() {
        // Set before translating, so the Google side fails and the text must come from Microsoft,
        // whose reason stays unset.
        ErrorPrefs.flags.put(context, "GOOGLE_TKKRGE_ERROR", true)
        val results = ArrayList<Result>()
        client.translate(request("Buenos días, mi amigo.", "en", results))
        assertEquals("Good morning, my fellow.", await(results).text)
        assertTrue(PrefStore.getString2(context, "GoogleFaildReason").startsWith("GOOGLE_TKKRGE_ERROR"))
        assertNull(PrefStore.getString(context, "MicrosoftFaildReason"))
    }

    @Test
    fun unservedPairFailsBothEnginesWithNullResult() {
        val results = ArrayList<Result>()
        // Both reasons get set, and the callback still comes once, with FAILED and a null text.
        client.translate(request("Good morning", "fr", results))
        val result = await(results)
        assertEquals(TranslateClient.FAILED, result.code)
        assertNull(result.text)
        assertTrue(PrefStore.getString2(context, "GoogleFaildReason").startsWith("GOOGLE_TRANSLATE_ERROR"))
        assertTrue(PrefStore.getString2(context, "MicrosoftFaildReason").startsWith("BING_TRANSLATE_ERROR"))
    }

    @Test
    fun cancelledRequestCallsBackNothing() {
        val cancelled = ArrayList<Result>()
        val other = ArrayList<Result>()
        val request = request("Good morning", "es", cancelled)
        client.translate(request)
        client.cancel(request)
        client.translate(request("Good morning", "es", other))
        // Waiting for the later request and then ten more rounds of 50 ms gives a late callback of
        // the cancelled request about half a second to arrive.
        await(other)
        repeat(10) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(cancelled.isEmpty())
    }

    @Test
    fun loadingViewAnimatesOnlyItsImage() {
        val loading = LoadingView(context)
        // Checks both sides: LoadingView has no animation of its own, while its loading_view child
        // already has one as soon as it is built.
        assertNull(loading.animation)
        assertNotNull(loading.findViewById<View>(R.id.loading_view).animation)
    }
}

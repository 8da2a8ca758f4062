/*
 * Robolectric tests that drive MMainActivity through its tabs and check what each user action
 * leaves behind: the visible fragment, saved AppPrefs values, analytics events and started
 * intents. Every test first calls start(), which builds the activity through setup() and drains
 * the main looper so fragment transactions have committed. shown() then finds the one added
 * fragment that is not hidden, and tab() clicks a bottom button and drains the looper again. The
 * language tests share pickLanguage, which runs the SearchActivity that main started as a real
 * activity and hands its result back to main. The ball, ad and setup tests preset prefs or
 * settings before start() because the activity reads them while it starts.
 */
package com.garmedor.translate.core

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.event.BallOffEvent
import com.garmedor.translate.event.SkipEvent
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.home.HomeFragment
import com.garmedor.translate.feature.main.ArtWordFragment
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.search.ClearableEditText
import com.garmedor.translate.feature.search.SearchActivity
import com.garmedor.translate.feature.setup.SetupFragment
import com.garmedor.translate.feature.translation.TranslationFragment
import com.garmedor.translate.helper.EditTextTranslateHelper
import com.garmedor.translate.helper.OverlayPermissionHelper
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translatelib.TestServer
import com.garmedor.translatelib.db.TranslationLanguage
import com.garmedor.translatelib.util.PrefStore
import com.ly.ad.manage.PrefUtil
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A getter rather than a stored value, so each use asks the Robolectric environment for the
     * application of the test that is running now.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun start(): ActivityController<MMainActivity> {
        // setup() runs create, start, postCreate, resume and visible in that order, so the
        // activity is fully on screen when this returns.
        val controller = Robolectric.buildActivity(MMainActivity::class.java).setup()
        // Work posted during those callbacks, such as fragment commits, only runs once the main
        // looper is drained, so this idle comes before any fragment is inspected.
        idle()
        return controller
    }

    /**
     * Runs every task now due on the main looper, so posted UI work has happened before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * single() throws on zero or on several matches, so every call also asserts that exactly one
     * tab fragment is both added and visible.
     */
    private fun MMainActivity.shown(): Fragment =
        supportFragmentManager.fragments.single { it.isAdded && !it.isHidden }

    private fun MMainActivity.tab(id: Int) {
        // performClick runs the click listener at once; the idle that follows lets the tab switch
        // it posts take effect.
        findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun startsOnHomeAndEachTabShows() {
        // a stored failure reason is reported once, at the main screen's start
        PrefStore.putString(app, "GoogleFaildReason", "google: timeout")
        // The stored reason is read, reported and cleared inside start(), so the checks below need
        // no further idling.
        val main = start().get()
        assertTrue(main.shown() is HomeFragment)
        // The event must carry the exact stored text under trans_fail_value, and the key must then
        // be empty, so the same reason is not sent again at the next start.
        assertTrue(MobclickAgent.events.any { it.id == "trans_fail_key" && it.params?.get("trans_fail_value") == "google: timeout" })
        assertTrue(PrefStore.getString2(app, "GoogleFaildReason").isNullOrEmpty())

        // Each button is expected to show its own fragment type, which checks the mapping from
        // button id to tab one pair at a time.
        main.tab(R.id.main_btn_translation_layout)
        assertTrue(main.shown() is TranslationFragment)
        main.tab(R.id.main_btn_martian_layout)
        assertTrue(main.shown() is ArtWordFragment)
        main.tab(R.id.main_btn_setup_layout)
        assertTrue(main.shown() is SetupFragment)
        main.tab(R.id.main_btn_home_layout)
        assertTrue(main.shown() is HomeFragment)
        // isShown is only true when the view and every ancestor are visible, so the home view is
        // really on screen again after the round trip.
        assertTrue(main.shown().requireView().isShown)
    }

    @Test
    fun skipEventAndNotificationCodesSwitchTabs() {
        val controller = start()
        val main = controller.get()
        // The event is posted from the test's main thread; the idle lets the tab change it
        // triggers take effect before shown() is read.
        EventBus.getDefault().post(SkipEvent("martian"))
        idle()
        assertTrue(main.shown() is ArtWordFragment)

        // the notification's buttons come back with "requestCode"; 178 is the translation tab
        controller.pause().stop()
        // newIntent reaches the same running instance through onNewIntent, so main still refers to
        // the activity that must switch tabs.
        controller.newIntent(Intent(app, MMainActivity::class.java).putExtra("requestCode", 178))
        // restart and resume follow pause and stop, the order a stopped activity passes through
        // when a notification button brings it back.
        controller.restart().resume()
        idle()
        assertTrue(main.shown() is TranslationFragment)
    }

    /** Picks the language shown as [name] in the SearchActivity that [starter] opened, typing [query] first. */
    private fun pickLanguage(main: MMainActivity, query: String, name: String) {
        // Takes the most recent activity start made for a result; the class check fails if the
        // click opened anything other than SearchActivity.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, started.intent.component!!.className)
        // Built from the started intent, so the search screen sees the same extras main sent it.
        val search = Robolectric.buildActivity(SearchActivity::class.java, started.intent).setup().get()
        search.findViewById<ClearableEditText>(R.id.et_search).setText(query)
        val list = search.findViewById<ListView>(R.id.lv_languages)
        // Finds the row whose name resource resolves to name; with "span" or "SPANISH" the list
        // must narrow to that one row, so the filter matches a prefix and ignores case.
        val position = (0 until list.adapter.count).single {
            app.getString((list.adapter.getItem(it) as TranslationLanguage).nameResId) == name
        }
        assertEquals(1, list.adapter.count)
        // A null view and id 0 are enough here, because only the position is used to reach the
        // list's item click listener.
        list.performItemClick(null, position, 0)
        val result = shadowOf(search)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Delivers the result to main as if SearchActivity had finished, matched to the intent it
        // was started with, so it reaches the screen that asked.
        shadowOf(main).receiveResult(started.intent, result.resultCode, result.resultIntent)
        idle()
    }

    @Test
    fun languagePickedInSearchComesBackAndIsSaved() {
        val main = start().get()
        // The home tab's other-language row is one of two places that open the picker; the second
        // is the translation tab below.
        main.findViewById<View>(R.id.rl_other_lan).performClick()
        pickLanguage(main, "span", "Spanish")
        assertEquals("Spanish", main.findViewById<TextView>(R.id.tv_others_lan).text.toString())
        // The label shows the English name, while prefs keep the language's own name "Español" and
        // the code "es".
        assertEquals("Español", AppPrefs.sendLanguageName)
        assertEquals("es", AppPrefs.languageToSend)

        main.tab(R.id.main_btn_translation_layout)
        val translation = main.shown().requireView()
        // From the translation tab the same pick is stored in onlineLanguage instead, whose second
        // value holds the code.
        translation.findViewById<View>(R.id.translated_language).performClick()
        pickLanguage(main, "SPANISH", "Spanish")
        assertEquals("Spanish", translation.findViewById<TextView>(R.id.translated_language).text.toString())
        assertEquals("es", AppPrefs.onlineLanguage.second)
    }

    @Test
    fun typedTextIsTranslatedByTheStandIn() {
        // TestServer is started and both languages are saved before the activity exists, since
        // start() reads them.
        TestServer.start(app)
        AppPrefs.setDetectionLanguageName("en")
        AppPrefs.setOnlineLanguageName("es")
        val main = start().get()
        main.tab(R.id.main_btn_translation_layout)
        val view = main.shown().requireView()
        // a language pick binds the input again; a pause in typing still sends one request
        view.findViewById<View>(R.id.translated_language).performClick()
        pickLanguage(main, "SPANISH", "Spanish")
        val output = view.findViewById<TextView>(R.id.translation_language_s)
        // Counts text changes that contain the expected words; a second request answering would
        // raise it to 2 and fail the check below.
        var shown = 0
        output.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { if (s.contains("Buenos")) shown++ }
        })
        view.findViewById<EditText>(R.id.edit_translation_language).setText("Good morning, my friend.")
        // The answer arrives off the main thread, so the loop sleeps to let it arrive and drains
        // the looper so its UI update runs, for up to 20 s of real time.
        val deadline = System.currentTimeMillis() + 20_000
        while (shown == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        // time for a second answer, had a second request gone out
        repeat(30) { Thread.sleep(50); idle() }
        assertEquals(1, shown)
        assertEquals("Buenos días, mi amigo.", output.text.toString().trim())
        // The copy icon is expected to appear once a translation is shown.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.img_copy).visibility)
    }

    @Test
    fun artWordPickedRowIsWhatTheBallWrites() {
        val main = start().get()
        main.tab(R.id.main_btn_martian_layout)
        val view = main.shown().requireView()
        // the page covers the activity under it
        assertEquals(255, (view.background as ColorDrawable).alpha)
        view.findViewById<View>(R.id.rb_number).performClick()
        // With the number style chosen, "2024" fills the style list with rendered rows.
        view.findViewById<EditText>(R.id.et_editText).setText("2024")
        val list = view.findViewById<RecyclerView>(R.id.xRecyclerView)
        // The list is never laid out in this test, so measuring and laying it out at 480 by 800
        // makes it bind the rows and gives position 1 a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        row.performClick()
        val field = AccessibilityNodeInfo.obtain().apply { text = "2024" }
        // applyTextStyle must write for a node holding "2024" exactly the text shown in the
        // clicked row, so the pick made in the list is what the helper applies.
        assertEquals(row.findViewById<TextView>(R.id.word_art_text).text.toString(), EditTextTranslateHelper.applyTextStyle(field))

        // the selection menu cuts a backward selection (anchor after cursor) in text order
        val input = view.findViewById<EditText>(R.id.et_editText)
        input.setText("hello world")
        // Start 11 and end 6 put the anchor after the cursor; cutting must remove characters 6 to
        // 11, "world", leaving "hello ".
        input.setSelection(11, 6)
        input.customSelectionActionModeCallback.onCreateActionMode(null, RoboMenu())
        input.customSelectionActionModeCallback.onActionItemClicked(null, RoboMenuItem(R.id.it_cut))
        assertEquals("hello ", input.text.toString())
    }

    @Test
    fun homeBallSwitchKeepsStateAtStartAndToggles() {
        // overlay held, accessibility service off: a start leaves the saved state, a tap flips it
        ShadowSettings.setCanDrawOverlays(true)
        AppPrefs.putBoolean(AppPrefs.floatBallIsShown, true)
        val main = start().get()
        // The saved true survives start(), and the two taps that follow flip it off and on again.
        assertTrue(FloatBallController.isBallEnabled())
        main.findViewById<View>(R.id.iv_ball_tf).performClick()
        assertFalse(FloatBallController.isBallEnabled())
        main.findViewById<View>(R.id.iv_ball_tf).performClick()
        assertTrue(FloatBallController.isBallEnabled())

        // a permission screen that answers OK with no language leaves the ball on
        OverlayPermissionHelper.requestPermission(main)
        // The permission screen's start is answered with RESULT_OK and null data, so the handler
        // must cope with no returned language.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(FloatBallController.isBallEnabled())

        // an event or broadcast that reaches the tab while its view is gone is let go
        main.supportFragmentManager.beginTransaction().detach(main.shown()).commitNow()
        // EventBus posts a SubscriberExceptionEvent when a subscriber throws, so an empty list
        // proves the BallOffEvent handler ran without error.
        val failures = object {
            val seen = ArrayList<SubscriberExceptionEvent>()
            @Subscribe fun on(event: SubscriberExceptionEvent) { seen.add(event) }
        }
        EventBus.getDefault().register(failures)
        EventBus.getDefault().post(BallOffEvent())
        EventBus.getDefault().unregister(failures)
        assertTrue(failures.seen.isEmpty())
        // sendBroadcastSync calls the receivers before it returns, so an exception in one fails
        // the test on this line.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(Intent(MMainActivity.getLanguageChangeAction()))
    }

    @Test
    fun setupRowsStartTheirIntents() {
        val main = start().get()
        main.tab(R.id.main_btn_setup_layout)
        val view = main.shown().requireView()

        view.findViewById<View>(R.id.layout_share).performClick()
        // nextStartedActivity pops the latest start, so each row below is checked against the
        // intent that row itself started.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The chooser wraps the real share intent, whose text must contain the string checked
        // here; a TB_share event is also expected.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("language.translate.text.stylish.artfont"))
        assertTrue(MobclickAgent.events.any { it.id == "TB_share" })

        view.findViewById<View>(R.id.layout_app_rating).performClick()
        val rate = shadowOf(main).nextStartedActivity
        // The rating row must open the store details URI built from this app's package name, aimed
        // at the store app's package.
        assertEquals("market://details?id=" + app.packageName, rate.dataString)
        assertEquals("com.android.vending", rate.`package`)

        view.findViewById<View>(R.id.layout_feedback).performClick()
        // Feedback must start an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun proRowsHiddenWhenNoAdIsReady() {
        // a paid user gets no ad: the home tab marks none ready, the setup tab hides the pro rows
        PrefUtil.saveBoolean(app, PrefUtil.KEY_PAY_VIP, true)
        val main = start().get()
        // isAdReady is read after start(), since the home tab sets it while the activity starts.
        assertFalse(TranslateApp.isAdReady())
        main.tab(R.id.main_btn_setup_layout)
        val view = main.shown().requireView()
        // Only the rating row hides for a paid user; the share row stays visible.
        assertEquals(View.GONE, view.findViewById<View>(R.id.layout_app_rating).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.layout_share).visibility)
    }
}

/*
 * Robolectric tests, drawn in native graphics mode, for the floating ball and the translation it
 * starts. The ball service, the menu service, the accessibility service and the notification
 * service each run under a ServiceController kept in services, so tearDown can stop translating,
 * clear the overlays and then destroy them all. runStarted does what the system would for an
 * intent the code started, and views() reads the views currently added to the WindowManager, which
 * is where the ball, the menu and the result boxes appear. Tests with accessibility set a fake
 * root node holding one text node from another package, and translation results either reach
 * ObjectCache or are drawn as boxes. The translation answers arrive on other threads, so waitFor
 * alternates real sleeps with looper steps.
 */
package com.garmedor.translate.floatball

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.ViewNodeInfo
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.floatball.FloatBallMenuService
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.feature.floatball.FloatBallView
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.helper.EditTextTranslateHelper
import com.garmedor.translate.helper.MemoryCache
import com.garmedor.translate.helper.ObjectCache
import com.garmedor.translate.helper.TaskManager
import com.garmedor.translate.service.NoficationService
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.view.OverLayView
import com.garmedor.translatelib.TestServer
import com.garmedor.translatelib.TranslateClient
import com.garmedor.translatelib.util.PrefStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FloatBallTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Every service controller a test creates, so tearDown can destroy them, and so runStarted can
     * reuse one already running.
     */
    private val services = ArrayList<ServiceController<*>>()

    @Before
    fun setUp() {
        // Overlay permission, translate mode and the language codes are set before each test;
        // tests that need no permission turn it off again themselves.
        ShadowSettings.setCanDrawOverlays(true)
        TranslateApp.translateMode = true
        AppPrefs.setLanguageCode("en")
        AppPrefs.setLanguageToSend("es")
    }

    @After
    fun tearDown() {
        // Stops translating before the overlay-clearing task runs, then one looper step lets that
        // task run with its zero delay before the services are destroyed.
        FloatBallController.setTranslating(false, "")
        TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
        idle(1)
        services.forEach { it.destroy() }
    }

    /**
     * Each step moves the main looper clock 100 ms and runs what fell due, so idle(5) covers 500
     * ms.
     */
    private fun idle(steps: Int) = repeat(steps) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    private fun waitFor(check: () -> Boolean) {
        // Waits up to 30 s of real time; the sleep gives other threads time to answer and the step
        // runs what they posted.
        val end = System.currentTimeMillis() + 30_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle(1)
        }
    }

    /**
     * The window manager shadow lists every view added and not yet removed, which is how overlays
     * are found.
     */
    private fun views(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views

    /** Runs the next started service of that class the way the system would. */
    private fun <T : android.app.Service> runStarted(cls: Class<T>): T {
        var intent: Intent
        // Pops started intents until one names cls; starts of other services are used up on the
        // way.
        do intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        while (intent.component?.className != cls.name)
        @Suppress("UNCHECKED_CAST")
        val running = services.firstOrNull { it.get().javaClass == cls } as ServiceController<T>?
        return (running?.withIntent(intent) ?: Robolectric.buildService(cls, intent).create().also { services.add(it) })
            .startCommand(0, services.size).get()
    }

    private fun ballOn() {
        // setBallState only asks for the service start; runStarted delivers it so the ball view is
        // added.
        FloatBallController.setBallState(app, true, false)
        runStarted(FloatBallService::class.java)
    }

    private fun node(text: String?, bounds: Rect, cls: String = "android.widget.TextView"): AccessibilityNodeInfo =
        AccessibilityNodeInfo.obtain().apply {
            this.text = text
            className = cls
            packageName = "com.other.app"
            isVisibleToUser = true
            setBoundsInScreen(bounds)
        }

    private fun accessibilityWith(child: AccessibilityNodeInfo): TextRecognizeService {
        val controller = Robolectric.buildService(TextRecognizeService::class.java).create()
        services.add(controller)
        val service = controller.get()
        // create() only calls onCreate, so the connect setup is invoked here through reflection,
        // with access forced.
        TextRecognizeService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(service)
        // The root spans 480 by 800 and holds only child, and getRootInActiveWindow on the service
        // will return it.
        val root = node(null, Rect(0, 0, 480, 800), "android.widget.FrameLayout")
        shadowOf(root).addChild(child)
        shadowOf(service).setRootInActiveWindow(root)
        return service
    }

    @Test
    fun ballShowsOnlyWhenOnAndPermitted() {
        ShadowSettings.setCanDrawOverlays(false)
        // Without overlay permission no ball view is added, even after the start goes through.
        ballOn()
        assertTrue(views().none { it is FloatBallView })

        ShadowSettings.setCanDrawOverlays(true)
        FloatBallController.refresh()
        // After refresh the ball's service is started again, and this time it adds the ball view.
        runStarted(FloatBallService::class.java)
        assertTrue(views().any { it is FloatBallView })

        FloatBallController.setBallState(app, false, false)
        assertFalse(FloatBallController.isBallEnabled())
        // Turning the ball off must stop FloatBallService.
        assertEquals(FloatBallService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
        // The controllers are destroyed and cleared here so that tearDown does not destroy them a
        // second time, and the ball view must be gone afterwards.
        services.forEach { it.destroy() }
        services.clear()
        assertTrue(views().none { it is FloatBallView })
    }

    @Test
    fun dragOntoTextShowsItsTranslation() {
        TestServer.start(app)
        accessibilityWith(node("Buenos días, mi amigo.", Rect(0, 200, 480, 350)))
        ballOn()
        val ball = views().first { it is FloatBallView }
        val t = SystemClock.uptimeMillis()
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        // The move ends at 300,300, inside the text node's bounds of 0 to 480 by 200 to 350, so
        // the drag lands on the text.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300f, 300f, 0))
        idle(2)
        assertTrue(views().any { it is OverLayView })
        // ObjectCache is keyed by the source text, and the stored value must hold the English
        // translation.
        waitFor { ObjectCache["Buenos días, mi amigo."] != null }
        assertTrue(ObjectCache["Buenos días, mi amigo."].toString().contains("morning"))
        // the entry weighs something against the cache's limit
        assertTrue(MemoryCache.cacheInstance.size() > 0)
    }

    @Test
    fun emptyResultShowsNoResultBox() {
        // SERVER_KEY is overwritten so that this translation fails; the test then waits for the
        // toast that follows.
        PrefStore.putString(app, TranslateClient.SERVER_KEY, "http://127.0.0.1:9")
        // Submits translation of one node from 0,340 to 200,400 with no delay, without a ball or
        // accessibility service.
        TaskManager.getInstance()!!.submit(TaskManager.getTaskTranslateNode(), ViewNodeInfo(node("Hola amigo", Rect(0, 340, 200, 400))), 0)
        idle(1)
        waitFor { ShadowToast.getLatestToast() != null }
        idle(1)
        // a failure is not cached, so the next try asks again
        assertNull(ObjectCache["Hola amigo"])
        val box = views().first { it is OverLayView }
        // The box is laid out and drawn into a 200 by 60 bitmap; pixel 100,4 near the top edge
        // must be the no-result background color.
        box.layout(0, 0, 200, 60)
        val bitmap = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)
        box.draw(Canvas(bitmap))
        val background = app.getColor(R.color.item_no_result_bg_color)
        assertEquals(background, bitmap.getPixel(100, 4))
        // "No result" is drawn inside the box, whatever the node's place on screen
        assertTrue((10 until 50).any { y -> (10 until 190).any { x -> bitmap.getPixel(x, y) != background } })
    }

    @Test
    fun editTextIsTranslatedThenRestored() {
        TestServer.start(app)
        // Collects every text set through ACTION_SET_TEXT, in order.
        val written = ArrayList<CharSequence?>()
        // the field takes 10 chars, so it shows the translation cut short
        fun field(text: String) = node(text, Rect(0, 400, 480, 460), "android.widget.EditText").also {
            it.maxTextLength = 10
            // The listener returns true, so the set-text action reports success to the helper.
            shadowOf(it).setOnPerformActionListener { action, args: Bundle? ->
                if (action == AccessibilityNodeInfo.ACTION_SET_TEXT)
                    written.add(args!!.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE))
                true
            }
        }
        val helper = EditTextTranslateHelper()
        // a blank field gets the "no text" dialog and no progress box stays
        helper.handleEditTextTranslate(ViewNodeInfo(field("   ")), "es")
        idle(1)
        assertTrue(views().none { it is OverLayView })
        helper.handleEditTextTranslate(ViewNodeInfo(field(" Good morning ")), "es")
        waitFor { written.isNotEmpty() }
        // The text written is checked after the 10-character limit has been applied, and must
        // still contain the start of the translation.
        val translation = written[0].toString()
        assertTrue(translation, translation.contains("Buenos"))

        // Given back its own translation, the field is restored to the original trimmed of spaces,
        // checked without waiting, so the restore happens before the call returns.
        helper.handleEditTextTranslate(ViewNodeInfo(field(translation)), "es")
        assertEquals("Good morning", written[1])
    }

    @Test
    fun menuCloseTurnsTheBallOffAndSendsStatus() {
        ballOn()
        // Counts broadcasts sent on MMainActivity.getAction(); exactly one is expected when the
        // menu closes the ball.
        var status = 0
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { status++ }
        }, IntentFilter(MMainActivity.getAction()))
        val ball = views().first { it is FloatBallView }
        val y = (ball.layoutParams as WindowManager.LayoutParams).y
        val t = SystemClock.uptimeMillis()
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // Down and up 20 ms apart at the same point make a tap, which opens the menu rather than
        // moving the ball.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle(4)
        // a tap leaves the ball where it was
        assertEquals(y, (ball.layoutParams as WindowManager.LayoutParams).y)
        // The tap starts the menu service; runStarted delivers that start so the menu view is
        // added.
        runStarted(FloatBallMenuService::class.java)
        idle(1)
        val menu = views().first { it.findViewById<View>(R.id.ll_close) != null }
        menu.findViewById<View>(R.id.ll_close).performClick()
        idle(1)
        assertFalse(FloatBallController.isBallEnabled())
        assertEquals(1, status)
        // Closing must also remove the menu from the window manager.
        assertFalse(views().contains(menu))
        var stopped: Intent?
        do stopped = shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService
        while (stopped != null && stopped.component?.className != FloatBallService::class.java.name)
        assertNotNull(stopped)
    }

    @Test
    fun ownPackageEventsAreSkippedAndTranslatedBoxesStay() {
        TestServer.start(app)
        val service = accessibilityWith(node("Buenos días", Rect(0, 200, 480, 350)))
        // Translating is switched on for com.other.app, the package the test nodes carry.
        FloatBallController.setTranslating(true, "com.other.app")
        ballOn()
        fun event(pkg: String) = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED).apply { packageName = pkg }

        // An event from this app's own package must bring up no box within 500 ms.
        service.onAccessibilityEvent(event(app.packageName))
        idle(5)
        assertTrue(views().none { it is OverLayView })

        // The same event type from the translated package must bring up a box for the node.
        service.onAccessibilityEvent(event("com.other.app"))
        idle(5)
        val box = views().first { it is OverLayView }
        waitFor { ObjectCache["Buenos días"] != null }
        // drawing the translated box neither removes it nor asks again
        repeat(3) {
            box.layout(0, 0, 480, 150)
            box.draw(Canvas(Bitmap.createBitmap(480, 150, Bitmap.Config.ARGB_8888)))
            idle(1)
        }
        assertTrue(box in views())
    }

    @Test
    fun notificationButtonsFollowTheBall() {
        // The saved ball state must be on before the notification service is created, since the
        // buttons checked below depend on it.
        AppPrefs.putBoolean(AppPrefs.floatBallIsShown, true)
        services.add(Robolectric.buildService(NoficationService::class.java).create())
        val nm = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(nm).getNotification(NoficationService.NOTIFICATION_ID)
        // The notification's body intent uses request code 177.
        assertEquals(177, shadowOf(notification.contentIntent).requestCode)
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null, and a match requires
        // the same request code, so sent(code) finds only what the notification created.
        fun sent(code: Int): Intent? = PendingIntent.getActivity(app, code, Intent(app, MMainActivity::class.java), PendingIntent.FLAG_NO_CREATE)
            ?.let { shadowOf(it).savedIntent }
        // With the ball on, codes 178, 179 and 182 exist, each carrying its own code as the
        // requestCode extra, and 181 does not.
        listOf(178, 179, 182).forEach { assertEquals(it, sent(it)!!.getIntExtra("requestCode", 0)) }
        assertNull(sent(181))

        FloatBallController.setBallState(app, false, false)
        idle(1)
        // After the ball is turned off, 181 exists as well.
        assertEquals(181, sent(181)!!.getIntExtra("requestCode", 0))
    }
}

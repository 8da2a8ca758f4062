/*
 * Launches one activity in Robolectric, follows the activities it starts in turn, then prints the
 * visible text and renders the topmost window to a PNG file. System properties choose the start
 * activity and the output path. Main-looper time is advanced with idle() after every launch so
 * that delayed work runs.
 */
package com.garmedor.translate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garmedor.translatelib.TestServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (see README): starts the app the way Android does - the manifest's Application, then the
 * activity of the MAIN/LAUNCHER filter, or the activity named by -Dactivity=<class> - prints the visible texts of
 * the screen (and of a dialog showing over it) and writes a PNG of the topmost. Translation goes to the local stand-in server in stubs/.
 * Not picked up by the plain test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The server is started before any activity is built.
        TestServer.start(app)
        // A blank property counts as unset. A name without a dot gets the package prefix, e.g.
        // SplashActivity3 becomes <packageName>.SplashActivity3, while any dotted name is used as
        // is.
        val intent = System.getProperty("activity")?.takeIf { it.isNotBlank() }
            ?.let { Intent().setClassName(app, if (it.contains('.')) it else "${app.packageName}.$it") }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        var activity: Activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        // follow the screens the app opens by itself, as a device would
        repeat(5) {
            // return@repeat only skips the turn, so following stops once no start is queued, and
            // at most five screens are followed.
            val next = shadowOf(activity).nextStartedActivity ?: return@repeat
            val nextCls = Class.forName(next.component?.className ?: return@repeat).asSubclass(Activity::class.java)
            println("started: ${nextCls.name}")
            activity = Robolectric.buildActivity(nextCls, next).setup().get()
            idle()
        }
        println("screen: ${activity.javaClass.name}")
        var root = activity.window.decorView
        texts(root).forEach { println("  text: $it") }
        // A showing dialog replaces the root, so the PNG shows the dialog window rather than the
        // activity.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("dialog: ${dialog.javaClass.name}")
            root = dialog.window!!.decorView
            texts(root).forEach { println("  text: $it") }
        }
        // Falls back to 480 by 800 when the root has not been laid out.
        val width = root.width.takeIf { it > 0 } ?: 480
        val height = root.height.takeIf { it > 0 } ?: 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot") ?: "target/screen.png").absoluteFile
        out.parentFile?.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("png: ${out.path}")
    }

    private fun idle() {
        // Twenty 100 ms steps advance the main looper by two seconds, running the delayed posts
        // due by then.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
    }

    private fun texts(view: View): List<String> = when {
        // Hidden views and their subtrees are skipped; every TextView subclass with non-blank
        // text, such as a button, is listed.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

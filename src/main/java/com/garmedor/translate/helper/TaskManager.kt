/*
 * Callers post task codes with delays. The main-looper handler passes each one to run, and run is
 * the only place the overlay list and the progress state change. One field's translation goes
 * through whatNodeRect, which shows a progress box, and whatNodeInfo, which drops that box for a
 * blank field. It ends with TASK_DONE or TASK_EMPTY. TASK_TRANSLATE_NODE and TASK_GLOBAL_TRANSLATE
 * replace the overlays with fresh boxes that each start their own translation.
 */
package com.garmedor.translate.helper

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.WindowManager
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.ViewNodeInfo
import com.garmedor.translate.data.ViewNodeInfoSet
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.view.OverLayView

/**
 * Runs the overlay tasks on the main thread: it creates, binds, shows and removes the OverLayView
 * boxes over the text nodes of other apps.
 */
class TaskManager private constructor() {

    /**
     * Result boxes now in the window, removed together by clearOverlays.
     */
    private val overlays = ArrayList<OverLayView>()
    /**
     * The whatNodeRect box, kept apart from overlays so that TASK_DONE can remove it alone.
     */
    private var progressView: OverLayView? = null
    /**
     * The latest whatNodeRect rect, kept so TASK_EMPTY can put a no-result box there. It is
     * cleared when boxes are added or cleared.
     */
    private var progressRect: Rect? = null

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            run(msg.what, msg.obj)
        }
    }

    private val windowManager: WindowManager
        get() = TranslateApp.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /** Runs the task once after delay; a pending run of the same key is dropped first. */
    fun schedule(key: Int, delay: Long) {
        // Messages are keyed by what, so this also drops pending messages of that code that were
        // sent through submit.
        handler.removeMessages(key)
        handler.sendEmptyMessageDelayed(key, delay)
    }

    fun submit(task: Int, delay: Long) {
        // Unlike schedule, earlier pending messages with the same code stay, so each one runs.
        handler.sendEmptyMessageDelayed(task, delay)
    }

    fun submit(task: Int, obj: Any?, delay: Long) {
        handler.sendMessageDelayed(handler.obtainMessage(task, obj), delay)
    }

    fun sendMessage(what: Int, obj: Any, delay: Long) = submit(what, obj, delay)

    fun sendEmptyMessage(what: Int, delay: Long) = submit(what, delay)

    private fun run(task: Int, obj: Any?) {
        when (task) {
            TASK_TRANSLATE_NODE -> {
                // One node at a time: earlier result boxes go before the new one is added.
                clearOverlays()
                val node = obj as ViewNodeInfo
                addOverlay(node.rect, node.text)
            }
            TASK_GLOBAL_TRANSLATE -> {
                // Checked when the message runs, not when it is posted, so a run queued before
                // translating stopped does nothing.
                if (!FloatBallController.isTranslating()) return
                clearOverlays()
                val set = ViewNodeInfoSet.getInstance()
                    .getInfoSet(ViewNodeInfoSet.WALK_TREE_TYPE_FOR_GLOBAL_TRANSLATE, 0, 0) ?: return
                for (node in set) {
                    // Editable fields get no box. An empty rect, meaning zero or negative width or
                    // height, would give a window with no size.
                    if (node.viewClassName != "android.widget.EditText" && !node.rect.isEmpty) {
                        addOverlay(node.rect, node.text)
                    }
                }
                // Called only after every box has taken its rect and text from the set.
                ViewNodeInfoSet.recycleNodeInfoSet(set)
            }
            TASK_CLEAR_OVERLAY -> clearOverlays()
            whatNodeRect -> {
                // A newer request replaces the box of an older one, so at most one progress box is
                // on screen.
                removeProgress()
                progressRect = obj as Rect
                // Not added to overlays, so clearOverlays leaves it; only removeProgress takes it
                // away.
                progressView = createOverlay(progressRect!!, null)
            }
            // TranslationHandler refuses a blank field with its dialog and no result: the progress box goes.
            whatNodeInfo -> if ((obj as ViewNodeInfo).text?.trim { it <= ' ' }.isNullOrEmpty()) removeProgress()
            TASK_DONE -> {
                removeProgress()
                // getController can return null; then only the box goes.
                FloatBallService.getController()?.refreshBall(false)
            }
            TASK_EMPTY -> {
                // A pending progress rect means the empty result belongs to that one field. That
                // field gets its own no-result box, kept in overlays so the next clear removes it.
                // With no rect pending, every result box shows no result instead.
                val rect = progressRect
                if (rect != null) {
                    // Cleared first, so a second TASK_EMPTY for the same request falls to the else
                    // branch.
                    progressRect = null
                    overlays.add(createOverlay(rect, null).apply { showNoResult() })
                } else {
                    overlays.forEach { it.showNoResult() }
                }
            }
        }
    }

    private fun createOverlay(rect: Rect, text: String?): OverLayView {
        val context = TranslateApp.getAppContext()
        val view = OverLayView(context, rect, text, null)
        view.bind(text, rect, AppPrefs.languageCode)
        // The window takes the rect's exact size. TYPE_APPLICATION_OVERLAY is required from
        // Android 8.0, and not being focusable leaves keys with the app underneath.
        val params = WindowManager.LayoutParams(
            rect.width(), rect.height(),
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )
        // With TOP|START, x and y are screen offsets: a node at (40, 300) gets its box's top-left
        // corner at (40, 300).
        params.gravity = Gravity.TOP or Gravity.START
        params.x = rect.left
        params.y = rect.top
        windowManager.addView(view, params)
        return view
    }

    private fun addOverlay(rect: Rect, text: String?) {
        // A result box ends any pending progress rect, so a later TASK_EMPTY marks the result
        // boxes instead.
        progressRect = null
        val view = createOverlay(rect, text)
        overlays.add(view)
        // Called only after addView, once the box is in the window.
        view.retranslate()
    }

    private fun removeProgress() {
        // Does nothing when no progress box is shown.
        progressView?.let { windowManager.removeView(it) }
        progressView = null
    }

    private fun clearOverlays() {
        // Also drops the pending progress rect, but not the progress box itself.
        progressRect = null
        overlays.forEach { windowManager.removeView(it) }
        overlays.clear()
    }

    companion object {
        private const val TASK_TRANSLATE_NODE = 1
        private const val TASK_GLOBAL_TRANSLATE = 2
        private const val TASK_CLEAR_OVERLAY = 3
        private const val TASK_DONE = 4
        private const val TASK_EMPTY = 5

        /** A translation ended: the progress box goes and the ball redraws. */
        const val whatTranslateDone = TASK_DONE

        /** A translation came back empty: the no-result box shows. */
        const val whatTranslateEmpty = TASK_EMPTY

        /** A progress box over the rect (a Rect obj) until the translation ends. */
        const val whatNodeRect = 6

        /** The field (a ViewNodeInfo obj) behind that box. */
        const val whatNodeInfo = 7

        /** Translated results drawn so far. */
        var successCount = 0

        /**
         * Created on the first getInstance call and never reset.
         */
        private var instance: TaskManager? = null

        fun getInstance(): TaskManager? {
            if (instance == null) instance = TaskManager()
            return instance
        }

        /** Overlay with the translation over one node (a ViewNodeInfo obj). */
        fun getTaskTranslateNode() = TASK_TRANSLATE_NODE

        /** While whole-window translation is on: overlays for every text node of the window. */
        fun getTaskGlobalTranslate() = TASK_GLOBAL_TRANSLATE

        /** Removes every overlay. */
        fun getTaskClearOverlay() = TASK_CLEAR_OVERLAY
    }
}

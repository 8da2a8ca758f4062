/*
 * Adds the float ball as an overlay window at its saved position and sets its look from network
 * and accessibility state. FloatBallService creates one controller and calls show, hideView and
 * removeView on it. The companion keeps app-wide state: the ball on or off in prefs, the
 * whole-window translation flag, move mode and the icon choice. It pushes changes to the service
 * by intent, or to the running controller through FloatBallService.getController(). Touches come
 * back from the view through onTouchAction, changeState and dispatchAction, which switch the ball
 * between the currentMode() look, the highlight and the dimmed look.
 */
package com.garmedor.translate.feature.floatball

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.helper.StateConstants
import com.garmedor.translate.helper.TaskManager
import com.garmedor.translate.service.NoficationService
import com.garmedor.translate.service.TextRecognizeService
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translatelib.util.OverlayUtil

/**
 * One per running FloatBallService: puts the FloatBallView on the WindowManager and takes it off.
 * The companion holds the ball's state for the whole app.
 */
class FloatBallController(private val context: Context) : FloatBallView.TouchActionListener {

    private val windowManager = context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Null until show() adds the view and again after removeView(). Every use goes through ?., so
     * calls made before show() do nothing.
     */
    private var ballView: FloatBallView? = null

    fun show() {
        if (ballView == null) {
            // Without the draw-over-other-apps permission nothing is added and no mode is set. A
            // later show() tries again.
            if (!OverlayUtil.canDrawOverlay(context)) return
            val view = FloatBallView(context, this)
            // ballHeight lives in the companion, so getDefaultState() uses the real height only
            // after a first show().
            ballHeight = view.minimumHeight
            val params = WindowManager.LayoutParams(
                view.minimumWidth, view.minimumHeight,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.TOP or Gravity.START
            params.x = AppPrefs.getInt(AppPrefs.positionX, 0)
            // getDefaultState() adds twice the height to the saved y, so this gives the saved y
            // plus one height. For example, with height 100 and saved y 500: 500 + 200 - 100 =
            // 600.
            params.y = getDefaultState() - ballHeight
            windowManager.addView(view, params)
            ballView = view
        }
        // Runs on every show(), also after hideView(), so a hidden ball comes back with its mode
        // recomputed.
        ballView?.visibility = android.view.View.VISIBLE
        ballView?.postInvalidate()
        switchMode(currentMode(), StateConstants.FORMAT_DEFAULT)
    }

    /** Menu "close": the ball goes off and stays off. */
    fun hide() {
        setBallState(context, false, false)
    }

    fun hideView() {
        ballView?.visibility = android.view.View.GONE
    }

    fun removeView() {
        ballView?.let {
            // reset() runs before removal. ballView is cleared in every case, so the next show()
            // adds a fresh view.
            it.reset()
            windowManager.removeView(it)
        }
        ballView = null
    }

    /** Redraws the ball; whole-window translation is redone for a new language unless [retranslate] is off. */
    fun refreshBall(retranslate: Boolean = true) {
        ballView?.postInvalidate()
        // A new translation is scheduled at delay 0 through TaskManager, and only while
        // whole-window translation is on.
        if (retranslate && isTranslating()) TaskManager.getInstance()!!.schedule(TaskManager.getTaskGlobalTranslate(), 0)
    }

    fun switchMode(mode: Int, format: Int) {
        ballView?.setFloatBallState(mode)
    }

    /** Long press before the hold-to-move hint was seen: highlight the ball once. */
    fun changeState(action: Int) {
        if (action == ACTION_LONG_PRESS) {
            // The flag is saved first. The highlight stays until a tap restores the currentMode()
            // look.
            AppPrefs.putBoolean(AppPrefs.hasShownHoldToMove, true)
            switchMode(StateConstants.MODE_HIGHLIGHT, StateConstants.FORMAT_DEFAULT)
        }
    }

    /** Tap ends the highlight; a swipe toward the edge dims the ball until it is touched again. */
    fun dispatchAction(action: Int, format: Int) {
        when (action) {
            ACTION_TAP -> switchMode(currentMode(), format)
            // MODE_ITALIC is the dimmed state that onTouchAction checks for.
            ACTION_SWIPE -> switchMode(StateConstants.MODE_ITALIC, format)
        }
    }

    override fun onTouchAction(action: Int) {
        // Only ACTION_DOWN on a dimmed ball restores the current mode. Other touches and other
        // modes leave the ball as it is.
        if (action == MotionEvent.ACTION_DOWN && ballView?.getFloatBallState() == StateConstants.MODE_ITALIC) {
            switchMode(currentMode(), StateConstants.FORMAT_DEFAULT)
        }
    }

    companion object {
        const val ACTION_TAP = 1
        const val ACTION_SWIPE = 2
        const val ACTION_LONG_PRESS = 3

        /**
         * These fields belong to the companion, not to a controller, so they outlast the service
         * being stopped and started again.
         */
        private var translating = false
        private var translatePackage = ""
        private var holdToMove = false
        private var normalIcon = true
        /**
         * Stays 0 until a show() measures the view.
         */
        private var ballHeight = 0

        /** Overlay boxes hide their copy icon and tap-to-show when set. */
        var isHidden = false

        fun getTapAction() = ACTION_TAP
        fun getSwipeAction() = ACTION_SWIPE
        fun getLongPressAction() = ACTION_LONG_PRESS

        /**
         * Read from prefs on each call, so it reflects setBallState() at once.
         */
        fun isBallEnabled(): Boolean = AppPrefs.getBoolean(AppPrefs.floatBallIsShown, false)
        fun isBallOn() = isBallEnabled()

        /**
         * Turns the ball on or off, saved for the next start. The notification follows.
         */
        fun setBallState(context: Context, open: Boolean, pendingShow: Boolean) {
            // Saved before refresh(), which reads the pref again. With open false the service is
            // stopped whatever show says.
            AppPrefs.putBoolean(AppPrefs.floatBallIsShown, open)
            refresh(context, open, false)
            // A local broadcast with NoficationService.ACTION goes out on every change, on or off.
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(NoficationService.ACTION))
        }

        /**
         * Pushes the state to FloatBallService: shows the ball when it is on and [show] is set,
         * hides it while the menu is up, stops the service when the ball is off.
         */
        fun refresh(
            context: Context = TranslateApp.getAppContext(),
            show: Boolean = isBallEnabled(),
            menu: Boolean = false
        ) {
            val intent = Intent(context, FloatBallService::class.java)
            // The pref, not the show argument, decides whether the service runs.
            if (!isBallEnabled()) {
                context.stopService(intent)
                return
            }
            intent.putExtra(FloatBallService.EXTRA_SHOW, show)
            intent.putExtra(FloatBallService.EXTRA_MENU, menu)
            // startService on a running service only delivers a new onStartCommand, so this also
            // updates a ball that is already shown.
            context.startService(intent)
        }

        fun isTranslating() = translating

        /** Whole-window translation on or off, with the package it was turned on in. */
        fun setTranslating(value: Boolean, packageName: String) {
            // Setting true on a running ball redoes whole-window translation through
            // refreshBall(). Setting false only redraws it.
            translating = value
            translatePackage = packageName
            FloatBallService.getController()?.refreshBall()
        }

        fun isHoldToMove() = holdToMove

        fun setHoldToMove(value: Boolean) {
            holdToMove = value
        }

        fun toggleMove() {
            holdToMove = !holdToMove
        }

        /** false shows the art-word (martian) icon on the ball. */
        fun setOpen(normal: Boolean) {
            normalIcon = normal
        }

        fun isNormalIcon() = normalIcon

        fun isRotationEnabled() = isBallEnabled()

        /**
         * The ball's resting y plus its height, as FloatBallView takes the height off again: the
         * saved y (saved with the height taken off) plus twice the height, else mid-screen.
         */
        fun getDefaultState(): Int =
            AppPrefs.getInt(AppPrefs.positionY, TranslateApp.getAppContext().resources.displayMetrics.heightPixels / 2 - ballHeight) + 2 * ballHeight

        /** No network: wifi-off icon; no accessibility service: no-permission icon; else normal. */
        fun currentMode(): Int {
            val cm = TranslateApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return when {
                // The network is checked first, so being offline outranks a missing accessibility
                // service.
                cm.activeNetworkInfo?.isConnected != true -> StateConstants.MODE_DEFAULT
                !TextRecognizeService.isServiceConnected -> StateConstants.MODE_UNDERLINE
                else -> StateConstants.MODE_BOLD
            }
        }

        /** The accessibility service is gone: translation ends and the ball shows it. */
        fun release() {
            // The flag goes off first, so refreshBall() schedules no new translation. Then the
            // overlay is cleared and the ball shows the current mode.
            setTranslating(false, "")
            TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
            FloatBallService.refresh(currentMode())
        }
    }
}

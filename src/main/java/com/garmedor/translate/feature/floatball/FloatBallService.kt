/*
 * Owns one FloatBallController for its lifetime and exposes it through a static instance, set in
 * onCreate and cleared in onDestroy. Each start command shows or hides the ball according to the
 * show extra.
 */
package com.garmedor.translate.feature.floatball

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.garmedor.translate.helper.StateConstants

/**
 * Keeps the float ball on screen while the ball is switched on.
 */
class FloatBallService : Service() {

    private var controller: FloatBallController? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        controller = FloatBallController(this)
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, or a missing extra shows the ball.
        if (intent == null || intent.getBooleanExtra(EXTRA_SHOW, true)) {
            controller?.show()
        } else {
            controller?.hideView()
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        // The overlay view is taken off the window before the controller and the static instance
        // are dropped.
        controller?.removeView()
        controller = null
        instance = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_SHOW = "show"
        const val EXTRA_MENU = "menu"

        private var instance: FloatBallService? = null

        /** The running ball's controller, null while the service is not running. */
        fun getController(): FloatBallController? = instance?.controller

        /** Pushes a new state (StateConstants.MODE_*) to the ball. */
        fun refresh(state: Int, format: Int = StateConstants.FORMAT_DEFAULT) {
            // Does nothing while the service is not running.
            getController()?.switchMode(state, format)
        }
    }
}

/*
 * On each start command, reads the ball's y and the icon choice, then shows the menu view in
 * normal or small form.
 */
package com.garmedor.translate.feature.floatball

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.garmedor.translate.utils.FloatMenuView

/**
 * Shows the float menu, placed by the ball's y (extra "y").
 */
class FloatBallMenuService : Service() {

    private val menuView = FloatMenuView()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra gives y 0.
        val y = intent?.getIntExtra("y", 0) ?: 0
        val mode = if (FloatBallController.isNormalIcon()) FloatMenuView.MODE_NORMAL else FloatMenuView.MODE_SMALL
        menuView.show(this, mode, y)
        // The system does not restart the service if it is killed.
        return START_NOT_STICKY
    }
}

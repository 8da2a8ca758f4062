/*
 * On each broadcast it receives, asks ConnectivityManager for the active network and reports
 * connected true or false to a single listener.
 */
package com.garmedor.translate.feature.floatball

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * Tells its listener whether the device is online after each connectivity change.
 */
class NetworkChangeReceiver : BroadcastReceiver() {

    interface OnNetWorkChangedListener {
        fun onNetworkChanged(connected: Boolean)
    }

    /**
     * Only one listener is kept, and setting another replaces it. With none set, broadcasts are
     * ignored.
     */
    private var listener: OnNetWorkChangedListener? = null

    fun setOnNetWorkChangedListener(listener: OnNetWorkChangedListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as offline.
        listener?.onNetworkChanged(cm.activeNetworkInfo?.isConnected == true)
    }
}

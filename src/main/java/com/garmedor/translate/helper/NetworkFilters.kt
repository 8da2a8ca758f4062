/*
 * Builds the filter a receiver registers with to hear network connectivity changes.
 */
package com.garmedor.translate.helper

import android.content.IntentFilter
import android.net.ConnectivityManager

object NetworkFilters {
    fun intentFilter() = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
}

/*
 * Status bar helpers. Text tone is set through the decor view's system UI flags, the color from
 * Android 5.0 on, and the height comes from the platform dimension.
 */
package com.garmedor.translate.statusbar

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View

object StatusBarUtils {
    /**
     * Dark status-bar text (true) or light text (false). Returns false where the system cannot
     * change it.
     */
    fun setStatusBarMode(activity: Activity, darkText: Boolean): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Only the LIGHT_STATUS_BAR bit is set or cleared; every other flag the window already has
        // is kept.
        decor.systemUiVisibility = if (darkText) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        return true
    }

    fun canSetDarkText(activity: Activity, darkText: Boolean): Boolean = setStatusBarMode(activity, darkText)

    fun setStatusBarColor(activity: Activity, color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = color
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        // Looked up by name in the android package; the result is 0 when that resource is absent.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}

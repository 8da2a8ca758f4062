/*
 * Short-circuits on older versions, so Settings.canDrawOverlays, added in Android M, is only
 * called where it exists.
 */
package com.garmedor.translatelib.util

import android.content.Context
import android.os.Build
import android.provider.Settings

object OverlayUtil {
    /** Whether the app may draw over other apps (always before Android M). */
    fun canDrawOverlay(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)
}

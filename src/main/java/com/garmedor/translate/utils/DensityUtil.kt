/*
 * Gives the screen density scale, using the application context when the caller passes null.
 */
package com.garmedor.translate.utils

import android.content.Context
import com.garmedor.translate.TranslateApp

object DensityUtil {
    fun getDensity(context: Context?): Float = (context ?: TranslateApp.getAppContext()).resources.displayMetrics.density
}

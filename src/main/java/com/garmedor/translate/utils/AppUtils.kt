/*
 * Process-wide helpers over TranslateApp.application: pixel and screen sizes, version checks,
 * debug-only logging, and the rule for which packages get no translation.
 */
package com.garmedor.translate.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.util.Log
import android.view.WindowManager
import androidx.core.content.res.ResourcesCompat
import com.garmedor.translate.TranslateApp

object AppUtils {
    private const val TAG = "translateApp"

    private val context: Context
        get() = TranslateApp.application

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, plus 0.5 gives 28px.
     */
    fun dip2px(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(): Int = context.resources.displayMetrics.heightPixels

    /**
     * Same lookup as StatusBarUtils.getStatusBarHeight, but always on the application context; 0
     * when the dimension is absent.
     */
    fun getStatusBarHeight(): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    fun getColor(resources: Resources, id: Int): Int = ResourcesCompat.getColor(resources, id, null)

    fun log(message: String) {
        // Logs only in debug builds, all under one shared tag.
        if (TranslateApp.isDebug) Log.d(TAG, message)
    }

    /** Android 5.x or older: no StaticLayout.Builder yet. */
    val isAndroidL: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    /**
     * Gets its own JVM name because the property's getter already takes the name isAndroidL there.
     */
    @JvmName("androidL") fun isAndroidL(): Boolean = isAndroidL

    fun isAndroidAboveN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    fun getWindowManager(): WindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    /**
     * No translation for an unknown package, this app, the system UI or a launcher.
     */
    fun notNeedTranslate(packageName: String?): Boolean {
        // Null or empty names, this app's package and the system UI return true before any package
        // query.
        if (packageName.isNullOrEmpty() || packageName == context.packageName || packageName == "com.android.systemui") {
            return true
        }
        // Every app that can act as home counts, not only the default launcher, so with two
        // launchers installed both are skipped.
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        return context.packageManager.queryIntentActivities(home, 0).any { it.activityInfo.packageName == packageName }
    }
}

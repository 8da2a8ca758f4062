/*
 * Reads and writes booleans in the "translatelib" preferences file, defaulting to false when a key
 * is unset.
 */
package com.garmedor.translatelib

import android.content.Context

/** Boolean values of the library, in the same file as util.PrefStore. */
object PrefsUtils {
    private fun prefs(context: Context) = context.getSharedPreferences("translatelib", Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun putBoolean(context: Context, key: String, value: Boolean) {
        // apply updates memory at once and writes to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply()
    }
}

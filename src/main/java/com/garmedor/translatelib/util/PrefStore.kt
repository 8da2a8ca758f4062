/*
 * Wraps the "translatelib" SharedPreferences file with string get, put and remove calls, each
 * opening the file by name.
 */
package com.garmedor.translatelib.util

import android.content.Context

/** String values of the library, kept in its own SharedPreferences file. */
object PrefStore {
    private const val FILE = "translatelib"

    private fun prefs(context: Context) = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Returns null when the key is unset.
     */
    fun getString(context: Context, key: String): String? = prefs(context).getString(key, null)

    /** Like [getString], but "" when nothing is stored. */
    fun getString2(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    fun putString(context: Context, key: String, value: String?) {
        // A null value removes the key, as SharedPreferences.Editor.putString does.
        prefs(context).edit().putString(key, value).apply()
    }

    fun remove(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }
}

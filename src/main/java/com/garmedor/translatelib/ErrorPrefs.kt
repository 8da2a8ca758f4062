package com.garmedor.translatelib

import android.content.Context

/**
 * Debug switches (set on TestActivity): a flag that is on makes the engine step of that name fail,
 * e.g. "COOKIE_ERROR" or "GOOGLE_TKKRGE_ERROR". Kept in TestActivity's "test" preferences.
 */
object ErrorPrefs {
    val flags = Flags()

    class Flags {
        private fun prefs(context: Context) = context.getSharedPreferences("test", Context.MODE_PRIVATE)

        fun put(context: Context, key: String, value: Boolean) {
            prefs(context).edit().putBoolean(key, value).apply()
        }

        fun get(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)
    }
}

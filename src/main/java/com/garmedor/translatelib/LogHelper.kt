/*
 * Sends library messages to Logcat at debug level under the given tag.
 */
package com.garmedor.translatelib

import android.util.Log

object LogHelper {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}

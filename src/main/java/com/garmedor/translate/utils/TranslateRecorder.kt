/*
 * Shows a translation as a long toast and holds the most recent result in shared companion state.
 */
package com.garmedor.translate.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * Keeps the latest overlay result and shows a result when its box is tapped.
 */
class TranslateRecorder {

    /** position 0 shows the result at the top of the screen, otherwise at the bottom. */
    fun show(context: Context, text: String, position: Int) {
        val toast = Toast.makeText(context, text, Toast.LENGTH_LONG)
        toast.setGravity((if (position == 0) Gravity.TOP else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL, 0, 0)
        toast.show()
    }

    companion object {
        /**
         * All instances share this value; only record changes it, and it stays null until the
         * first call.
         */
        var lastResult: String? = null
            private set

        fun record(result: String) {
            lastResult = result
        }
    }
}

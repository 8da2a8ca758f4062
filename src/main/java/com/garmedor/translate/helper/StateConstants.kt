/*
 * Shared integer codes in one companion: style modes 0 to 5, formats 0 to 8, request codes and a
 * 5000 ms delay; most are var and can be reassigned.
 */
package com.garmedor.translate.helper

class StateConstants {
    companion object {

        val MODE_DEFAULT = 0
        var MODE_BOLD = 1
        var MODE_ITALIC = 2
        var MODE_UNDERLINE = 3
        var MODE_STRIKE = 4
        var MODE_HIGHLIGHT = 5

        const val requestStart = 100
        const val requestStop = 101

        val FORMAT_DEFAULT = 0
        var FORMAT_BOLD = 1
        var FORMAT_ITALIC = 2
        var FORMAT_UNDERLINE = 3
        var FORMAT_STRIKE = 4
        var FORMAT_HIGHLIGHT = 5
        var FORMAT_SUPERSCRIPT = 6
        var FORMAT_SUBSCRIPT = 7
        var FORMAT_CODE = 8

        var delayMillis = 5000L

        /**
         * Returns requestStart, so it yields 100.
         */
        fun permissionGranted() = requestStart
    }
}

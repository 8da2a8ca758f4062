package com.garmedor.translate.helper

class StateConstants {
    companion object {

        /**
         * Format codes reuse the mode numbers 0–5 and add 6–8. The request codes start at 100 to
         * stay clear of both.
         */
        val modeDefault = 0
        var modeBold = 1
        var modeItalic = 2
        var modeUnderline = 3
        var modeStrike = 4
        var modeHighlight = 5

        const val requestStart = 100
        const val requestStop = 101

        val formatDefault = 0
        var formatBold = 1
        var formatItalic = 2
        var formatUnderline = 3
        var formatStrike = 4
        var formatHighlight = 5
        var formatSuperscript = 6
        var formatSubscript = 7
        var formatCode = 8

        var delayMillis = 5000L
    }
}

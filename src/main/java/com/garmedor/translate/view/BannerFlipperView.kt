/*
 * Wraps ViewFlipper with start and stop calls for the banner pages.
 */
package com.garmedor.translate.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper

/**
 * The main screen's banner strip: startTurning() turns its pages when it has more than one,
 * stopTurning() stops it.
 */
class BannerFlipperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    fun startTurning() {
        // With zero or one child nothing starts, so add the pages before calling this.
        if (childCount > 1) startFlipping()
    }

    fun stopTurning() = stopFlipping()
}

package com.garmedor.translate.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper

/**
 * The main screen's banner strip: c() starts turning its pages when it has more than one, d() stops it.
 */
class BannerFlipperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    fun c() {
        if (childCount > 1) startFlipping()
    }

    fun d() = stopFlipping()
}

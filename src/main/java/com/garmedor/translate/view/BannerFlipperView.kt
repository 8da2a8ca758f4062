package com.garmedor.translate.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ViewFlipper

/**
 * The main screen's banner strip: c() starts turning its pages, d() stops it.
 */
class BannerFlipperView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewFlipper(context, attrs) {

    fun c() = startFlipping()

    fun d() = stopFlipping()
}

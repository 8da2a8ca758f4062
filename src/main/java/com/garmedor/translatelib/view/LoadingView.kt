/*
 * Builds a loading indicator: on construction it inflates a layout into this frame and starts a
 * resource-defined animation on the image inside it. Each touch event is logged at debug level,
 * then handled by the default frame behaviour.
 */
package com.garmedor.translatelib.view

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView

import com.orhanobut.logger.Logger
import com.garmedor.translatelib.R

class LoadingView(context: Context) : FrameLayout(context) {

    init {
        startLoadingAnimation()
    }

    private fun startLoadingAnimation() {
        // Passing this as the root attaches the inflated layout to this frame and returns the
        // frame, so the lookup below searches the new children.
        val inflate = View.inflate(context, R.layout.layout_loading, this as ViewGroup)
        // Only the image view is animated, not this frame.
        val animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim)
        val imageView = inflate.findViewById<ImageView>(R.id.loading_view)
        imageView.startAnimation(animation)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Logger.d("触摸进度条了。。。。")
        return super.onTouchEvent(event)
    }
}

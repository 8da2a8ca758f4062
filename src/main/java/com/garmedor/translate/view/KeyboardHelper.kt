/*
 * Works out the keyboard height from how far the visible window frame falls short of the root
 * view's bottom, and recomputes it on every global layout. No callback arrives until attach
 * registers this listener, and detach stops the callbacks.
 */
package com.garmedor.translate.view

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the activity's visible frame and tells when the soft keyboard shows, hides or changes
 * size.
 */
class KeyboardHelper(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {

    interface KeyboardListener {
        fun onKeyboardVisibilityChanged(isShow: Boolean, keyboardHeight: Int)
        fun onKeyboardSizeChanged(width: Int, height: Int)
    }

    var listener: KeyboardListener? = null
    private var keyboardHeight = 0

    fun attach(activity: Activity) {
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun detach() {
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val decor = activity.window.decorView
        val frame = Rect()
        decor.getWindowVisibleDisplayFrame(frame)
        // Less than a quarter of the screen hidden counts as no keyboard (system bars).
        val hidden = decor.rootView.height - frame.bottom
        // Example: a root height of 2000 and a frame bottom of 1200 leave 800 hidden, which is
        // above 500, so the height is 800. A 100 px bar gives 0.
        val height = if (hidden > decor.rootView.height / 4) hidden else 0
        if (height == keyboardHeight) return
        val wasShown = keyboardHeight > 0
        keyboardHeight = height
        // A change across zero reports visibility; a change between two nonzero heights reports
        // size.
        if (wasShown != (height > 0)) {
            listener?.onKeyboardVisibilityChanged(height > 0, height)
        } else {
            listener?.onKeyboardSizeChanged(frame.width(), height)
        }
    }
}

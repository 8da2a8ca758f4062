/*
 * A text watcher puts the right-hand drawable in place when the text becomes non-empty and takes
 * it away when it becomes empty. onTouchEvent treats a finger lifted inside that drawable's strip
 * as a clear.
 */
package com.garmedor.translate.feature.search

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.garmedor.translate.R

/**
 * An EditText with a clear mark at its end while it holds text; a tap on the mark empties it.
 */
class ClearableEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * Bounds are set once here, because setCompoundDrawables draws with the bounds the drawable
     * already has, unlike the intrinsic-bounds variant.
     */
    private val clearIcon: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_clear_text)?.apply {
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = showClearIcon(!s.isNullOrEmpty())
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun showClearIcon(show: Boolean) {
        val d = compoundDrawables
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(d[0], d[1], if (show) clearIcon else null, d[3])
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        // The hit strip runs from width - totalPaddingRight to width - paddingRight. For example,
        // width 300, totalPaddingRight 60 and paddingRight 10 give x from 240 to 290. With no icon
        // shown, every touch goes to the normal handling.
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - totalPaddingRight && event.x <= width - paddingRight) {
            // setText fires the watcher, which then removes the icon.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}

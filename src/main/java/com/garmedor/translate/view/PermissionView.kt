/*
 * Inflates two status rows into a vertical layout and marks each one granted or denied from the
 * bits of one status int.
 */
package com.garmedor.translate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.garmedor.translate.R
import com.garmedor.translate.helper.OverlayPermissionHelper

/**
 * Shows whether the accessibility service and the floating window are allowed, from the status
 * OverlayPermissionHelper.getPermissionStatus() gives.
 */
class PermissionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val accessStatus: TextView
    private val floatStatus: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.permission_view, this, true)
        accessStatus = findViewById(R.id.tv_access_status)
        floatStatus = findViewById(R.id.tv_float_status)
    }

    fun setStatus(status: Int) {
        // Each flag is tested on its own bit: a status with only STATUS_FLOAT set shows access
        // denied and float granted.
        showStatus(accessStatus, status and OverlayPermissionHelper.STATUS_ACCESS != 0)
        showStatus(floatStatus, status and OverlayPermissionHelper.STATUS_FLOAT != 0)
    }

    private fun showStatus(view: TextView, granted: Boolean) {
        view.setText(if (granted) R.string.permission_granted else R.string.permission_denied)
        // The hex literals exceed Int range, so Kotlin types them as Long, and toInt() yields the
        // ARGB color int.
        view.setTextColor(if (granted) 0xFF43A047.toInt() else 0xFFE53935.toInt())
    }
}

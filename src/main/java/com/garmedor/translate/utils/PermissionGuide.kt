/*
 * Starts PermissionGuideActivity from any context.
 */
package com.garmedor.translate.utils

import android.content.Context
import android.content.Intent
import com.garmedor.translate.feature.userguide.PermissionGuideActivity

/**
 * Opens the permission guide screen from outside an activity (the float ball).
 */
class PermissionGuide {
    fun show(context: Context) {
        val intent = Intent(context, PermissionGuideActivity::class.java)
        // A non-activity context, such as a service or the application, needs NEW_TASK to start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

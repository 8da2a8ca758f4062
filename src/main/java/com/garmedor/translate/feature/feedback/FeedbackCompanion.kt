/*
 * Builds a mailto intent from string resources and starts it, showing a toast when no app can take
 * it.
 */
package com.garmedor.translate.feature.feedback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.garmedor.translate.R
import com.garmedor.translate.utils.ToastUtils

object FeedbackCompanion {
    /** Opens an email to the feedback address, its subject naming the app and version. */
    fun startFeedback(context: Context) {
        // versionName of this app's own package, filled into the subject format together with the
        // app name.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject, context.getString(R.string.app_name), version))
        try {
            // ActivityNotFoundException means no app handles mailto, so the user gets a short
            // toast.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showShort(context.getString(R.string.no_email_app))
        }
    }
}

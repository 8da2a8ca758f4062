/*
 * Opens TranslateAppUserGuideActivity for a result and passes whether the launch came from the
 * launcher. The request code is UserGuideExitHelper.defaultStep, so the caller's onActivityResult
 * can match it.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Intent

/**
 * Opens the user guide screen for a result, under the request code its callers check.
 */
class GuideLauncher {
    companion object {
        fun getRequestCode(): Int = UserGuideExitHelper.defaultStep

        fun start(activity: Activity, fromLauncher: Boolean) {
            val intent = Intent(activity, TranslateAppUserGuideActivity::class.java)
            intent.putExtra("is_from_launcher", fromLauncher)
            activity.startActivityForResult(intent, getRequestCode())
        }
    }
}

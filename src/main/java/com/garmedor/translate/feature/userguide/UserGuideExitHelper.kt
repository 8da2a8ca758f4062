/*
 * Shared exit helpers for the user guide: finishing an activity with an empty result Intent, and
 * recording that the guide video was seen.
 */
package com.garmedor.translate.feature.userguide

import android.app.Activity
import android.content.Intent
import com.garmedor.translate.utils.AppPrefs

class UserGuideExitHelper {

    companion object {

        private val FROM_LAUNCHER_KEY = "is_from_launcher"

        val defaultStep: Int
            get() = 4

        fun finishWithResult(activity: Activity, resultCode: Int) {
            val data = Intent()
            activity.setResult(resultCode, data)
            activity.finish()
        }

        fun markLauncherShown() {
            // Reads first so the flag is written only while still false; later calls write
            // nothing.
            val hasShown = AppPrefs.get(AppPrefs.hasSeenUserguideVideo, false)
            if (!hasShown) {
                AppPrefs.set(AppPrefs.hasSeenUserguideVideo, true)
            }
        }
    }
}

/*
 * Counts the main screens (MMainActivity) that exist, opens one from the application context when
 * there are none, and holds tasks until that screen resumes. Callers run setup() first.
 * runWhenReady() then queues a task only while that start is pending. The first resume of the main
 * screen runs the queue once.
 */
package com.garmedor.translate

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.garmedor.translate.feature.main.MMainActivity

/**
 * Follows the main screen's life. setup() brings the main screen up when it is not there; work
 * handed to MainThreadRunner meanwhile waits until that screen is resumed.
 */
class TranslateSetup : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The count is creations minus destructions, so 0 means no main screen instance exists.
        if (activity is MMainActivity) mainScreens++
    }

    override fun onActivityResumed(activity: Activity) {
        // Only the first resume after setup() drains the queue. The list is copied and cleared
        // first, so the queue is already empty while the tasks run and each task runs once.
        if (activity is MMainActivity && starting) {
            starting = false
            val tasks = ArrayList(waiting)
            waiting.clear()
            tasks.forEach { it.run() }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is MMainActivity) mainScreens--
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private var mainScreens = 0
        private var starting = false
        private val waiting = ArrayList<Runnable>()

        fun setup() {
            // When a main screen already exists, nothing starts and starting stays false, so
            // runWhenReady() then returns false.
            if (mainScreens == 0) {
                starting = true
                val app = TranslateApp.application
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context, not from an activity.
                app.startActivity(Intent(app, MMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

        /** Keeps the task for when the main screen is up; false when nothing is being started. */
        fun runWhenReady(task: Runnable): Boolean {
            if (!starting) return false
            waiting.add(task)
            return true
        }
    }
}

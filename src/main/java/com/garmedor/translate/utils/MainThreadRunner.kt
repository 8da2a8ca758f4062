/*
 * Dispatches tasks onto the main looper through one shared Handler.
 */
package com.garmedor.translate.utils

import android.os.Handler
import android.os.Looper
import com.garmedor.translate.TranslateSetup

/**
 * Runs work on the main thread: run does it at once when already there, post always queues it.
 * While TranslateSetup is bringing the main screen up, run waits for it.
 */
object MainThreadRunner {
    private val handler = Handler(Looper.getMainLooper())

    fun run(task: Runnable) {
        // A true return from TranslateSetup.runWhenReady means it took the task, so the task is
        // not also run here.
        if (TranslateSetup.runWhenReady(task)) return
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else handler.post(task)
    }

    fun post(task: Runnable) {
        handler.post(task)
    }
}

/*
 * Task that posts a translation SkipEvent; the menu's app-translate button runs it on the main
 * thread.
 */
package com.garmedor.translate.utils

import app.common.task.Task
import com.garmedor.translate.event.SkipEvent
import org.greenrobot.eventbus.EventBus

object PostTranslationAction : Task {
    override fun run() {
        EventBus.getDefault().post(SkipEvent("translation"))
    }
}

/*
 * Task that posts a Home SkipEvent; the menu runs it on the main thread.
 */
package com.garmedor.translate.utils

import app.common.task.Task
import com.garmedor.translate.event.SkipEvent
import org.greenrobot.eventbus.EventBus

object PostHomeAction : Task {
    override fun run() {
        EventBus.getDefault().post(SkipEvent("Home"))
    }
}

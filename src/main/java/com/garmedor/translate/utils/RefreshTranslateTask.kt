/*
 * Runnable that schedules the global translate task with no delay; the menu posts it 200 ms after
 * translation starts.
 */
package com.garmedor.translate.utils

import com.garmedor.translate.helper.TaskManager

object RefreshTranslateTask : Runnable {
    override fun run() {
        TaskManager.getInstance()!!.schedule(TaskManager.getTaskGlobalTranslate(), 0)
    }
}

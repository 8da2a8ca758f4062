/*
 * setup installs the default bus once per process, guarded by a flag in the companion, because
 * installDefaultEventBus throws when a default bus already exists. Messages about events with no
 * subscriber are logged only in debug builds.
 */
package com.garmedor.translate.setup

import android.app.Application
import com.garmedor.translate.TranslateApp
import org.greenrobot.eventbus.EventBus

/**
 * First step of the app's start: the event bus the screens and services talk through, set up
 * before anything posts on it. Events posted while no screen listens (the float menu's page
 * jumps) are dropped quietly.
 */
class AppSetup private constructor() {

    fun setup(application: Application) {
        if (!eventBusReady) {
            EventBus.builder()
                .logNoSubscriberMessages(TranslateApp.isDebug)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus()
            eventBusReady = true
        }
    }

    companion object {
        private val instance = AppSetup()
        private var eventBusReady = false

        fun getInstance(): AppSetup = instance
    }
}

/*
 * Watches accessibility events from other apps to drive the floating translation overlay. Each
 * event must pass the connection check and shouldSkipEvent, and then it clears the overlay. While
 * a translation is active, events from the same screen schedule a delayed global translation.
 * Reaching the system UI or a launcher, or a window change to a different package, ends the
 * translation. Static companion state records the live instance, whether the service is bound, and
 * the package where the current translation started.
 */
package com.garmedor.translate.service

import android.accessibilityservice.AccessibilityService
import android.app.Service
import android.content.Intent
import android.text.TextUtils
import android.view.accessibility.AccessibilityEvent

import com.orhanobut.logger.Logger
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.floatball.FloatBallService
import com.garmedor.translate.helper.StateConstants
import com.garmedor.translate.helper.TaskManager
import com.garmedor.translate.utils.AppUtils
import com.garmedor.translate.utils.RomUtils

import org.greenrobot.eventbus.EventBus

class TextRecognizeService : AccessibilityService() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("TextRecognizeService================")
        return Service.START_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        // instance is set here and cleared in onDestroy, so other code can reach the running
        // service through the companion.
        instance = this
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent) {
            // isConnected turns true only in onServiceConnected, so events that arrive before
            // binding or after unbinding are dropped.
            if (!isConnected) {
                AppUtils.log("error,service unbound")
                return
            }
            if (shouldSkipEvent(event)) {
                return
            }

            if (event.packageName != null) {
                // Events from this hard-coded package return before the overlay is cleared, so
                // they leave the overlay as it is.
                if ("language.translate.text.stylish.artfont" == event.packageName) {
                    return
                }
                // Every other event that passes the filter clears the overlay at once, before the
                // translating checks below run.
                TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
            }

            if (FloatBallController.isTranslating() && event.packageName != null) {
                if (isRelevantWhatsAppEvent(event)) {
                    // Reaching the system UI or a launcher is treated as leaving, so the overlay
                    // is cleared and translating stops.
                    if (event.packageName == "com.android.systemui" || isLauncherPackage(event)) {
                        Logger.d("删除覆盖视图55555555")
                        TaskManager.getInstance()!!.schedule(TaskManager.getTaskClearOverlay(), 0)
                        FloatBallController.setTranslating(false, "")
                    } else if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && lastPackageName != "" && lastPackageName != event.packageName.toString()) {
                        //说明切换了页面
                        FloatBallController.setTranslating(false, "")
                        // Clearing the remembered package lets the next translation record its own
                        // starting package.
                        lastPackageName = ""
                    } else {
                        // The first relevant event of a translation fixes lastPackageName. For
                        // example, content changes from package A set it to A, and a later
                        // window-state change from package B stops translating.
                        if (lastPackageName == "") {
                            lastPackageName = event.packageName.toString()
                        }
                        // Overlay clears use a delay of 0, but the translation is scheduled with a
                        // delay of 300.
                        TaskManager.getInstance()!!.schedule(TaskManager.getTaskGlobalTranslate(),
                            300
                        )
                    }
                }
            }
    }

    /**
     * Accepts window content, window state and windows-changed events, events of type 0, and
     * scroll events only from one messaging package. Any other event is ignored while translating.
     */
    private fun isRelevantWhatsAppEvent(event: AccessibilityEvent): Boolean {
        return event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED ||
                event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
                event.eventType == AccessibilityEvent.TYPE_WINDOWS_CHANGED ||
                event.eventType == 0 ||
                (event.eventType == AccessibilityEvent.TYPE_VIEW_SCROLLED && event.packageName == "com.whatsapp")
    }

    /**
     * True when the package name contains any of the three substrings; a null package gives false.
     */
    private fun isLauncherPackage(event: AccessibilityEvent) =
        event.packageName?.run {
            contains("home") || contains("launcher") || contains(
                "googlequicksearchbox"
            )
        } ?: false

    override fun onInterrupt() {
        Logger.d("TextRecognizeService interrupt.")
    }

    override fun onServiceConnected() {
        Logger.d("无障碍权限开启了")
        isConnected = true
        // If the float ball service has a controller, it switches to the current mode using
        // StateConstants.permissionGranted(). The string event then reaches EventBus subscribers.
        FloatBallService.getController()?.run {
            switchMode(FloatBallController.currentMode(), StateConstants.permissionGranted())
        }
        EventBus.getDefault().post("alreadyOpenPermission")
    }

    /**
     * Marking the service disconnected here stops onAccessibilityEvent from acting once the system
     * unbinds it.
     */
    override fun onUnbind(intent: Intent): Boolean {
        isConnected = false
        return super.onUnbind(intent)
    }

    /**
     * Clears the connection flag and the instance, records the unbind, and releases the float ball
     * controller.
     */
    override fun onDestroy() {
        isConnected = false
        instance = null
        DataAnalysis.trackAccessServiceUnbind()
        FloatBallController.release()
    }

    /**
     * Returns true for events that must not reach the overlay logic. lastSystemUiPackage only ever
     * holds the system UI name or an empty string, so the outer branch is taken exactly when the
     * event has a package name. Events without one only reset the remembered value.
     */
    private fun shouldSkipEvent(event: AccessibilityEvent): Boolean {
        if ((lastSystemUiPackage != "com.android.systemui" && lastSystemUiPackage != "")
            || event.packageName != null
        ) {
            // Empty package names and notification-state changes are always skipped.
            if (TextUtils.isEmpty(event.packageName) || event.eventType == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                return true
            }
            // For system UI and keyguard, content changes pass only on ROMs flagged by RomUtils,
            // and only for View or FrameLayout classes. Other content changes and View state
            // changes are skipped, and any remaining events fall through.
            if (event.packageName == "com.android.systemui" || event.packageName == "com.android.keyguard") {
                if (RomUtils.usesViewContentEvents() && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && event.className == "android.view.View") {
                    return false
                }
                if (RomUtils.usesFrameLayoutContentEvents() && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                    && event.className.contains("FrameLayout", true)
                ) {
                    return false
                }
                if (event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
                    return true
                } else if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.className == "android.view.View") {
                    return true
                }
            }
            // Remembers whether the last event to reach this point came from the system UI.
            lastSystemUiPackage =
                if (event.packageName == "com.android.systemui") "com.android.systemui" else ""
            // Content changes of a list view in one messaging package are dropped.
            if (event.packageName == "com.whatsapp" && event.eventType == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED && event.className == "android.widget.ListView") {
                return true
            }
        } else {
            lastSystemUiPackage = ""
        }
        return false
    }

    companion object {
        /**
         * Public read, private write: only onCreate and onDestroy change it.
         */
        var instance: TextRecognizeService? = null
            private set

        val isServiceConnected: Boolean
            get() = isConnected

        private var lastSystemUiPackage = ""

        /**
         * Public and mutable, so code outside the service can also reset it. An empty value means
         * no starting package is recorded.
         */
        var lastPackageName = ""

        /**
         * Backs isServiceConnected and is set only by the binding callbacks and onDestroy.
         */
        private var isConnected =
            false

    }

}

/*
 * Returns two fixed strings through companion functions.
 */
package com.garmedor.translate.feature.go

/**
 * Names the launch extra that asks MainActivity to pin its shortcut, and that shortcut's id.
 */
class SystemUiGoDispatchActivity {
    companion object {
        fun getExtraCreateShortcut(): String = "extra_create_shortcut"

        fun getShortcutId(): String = "shortcut_translate"
    }
}

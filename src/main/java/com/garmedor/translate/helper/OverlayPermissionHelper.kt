/*
 * Checks each grant on its own, and opens a system settings screen for each under one
 * REQUEST_CODE. It adds the grants into a status, where STATUS_ALL means both are held.
 * requestPermission asks for one at a time, overlay first, so the second grant needs another call
 * once the first is held.
 */
package com.garmedor.translate.helper

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.service.TextRecognizeService

/**
 * The two permissions the float ball needs: drawing over other apps and the TextRecognizeService
 * accessibility service.
 */
object OverlayPermissionHelper {
    /**
     * Summable flags: 1 + 2 gives STATUS_ALL (3), and 0 means neither is held.
     */
    const val STATUS_NONE = 0
    const val STATUS_ACCESS = 1
    const val STATUS_FLOAT = 2
    const val STATUS_ALL = 3

    /**
     * Both settings screens share this code, so a result does not say which screen was shown;
     * checking the grants again tells.
     */
    private const val REQUEST_CODE = 1024

    fun getRequestCode() = REQUEST_CODE

    fun isFloatPermissionGranted(context: Context): Boolean = Settings.canDrawOverlays(context)

    fun hasPermission(context: Context) = isFloatPermissionGranted(context)

    fun isAccessPermissionGranted(): Boolean {
        // A connected service settles it at once. Otherwise the secure setting is read, which also
        // covers a service that is enabled but not yet bound.
        if (TextRecognizeService.isServiceConnected) return true
        val context = TranslateApp.getAppContext()
        // The setting is null when no accessibility service was ever enabled, and that counts as
        // not granted.
        val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            ?: return false
        val name = ComponentName(context, TextRecognizeService::class.java)
        // The setting holds flattened component names joined by colons. Each is parsed and
        // compared whole to this app's TextRecognizeService, so a name that only contains it does
        // not match.
        return enabled.split(':').any { ComponentName.unflattenFromString(it) == name }
    }

    /** Whether this device has the overlay permission to ask for (Android 6.0 on). */
    fun isSupported() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun isEnabled() = isAccessPermissionGranted()

    /** STATUS_ACCESS and STATUS_FLOAT added up for the permissions held. */
    fun getPermissionStatus(): Int {
        var status = STATUS_NONE
        if (isAccessPermissionGranted()) status += STATUS_ACCESS
        if (isFloatPermissionGranted(TranslateApp.getAppContext())) status += STATUS_FLOAT
        return status
    }

    /** Asks for whichever permission is still missing, overlay first; none when both are held. */
    fun requestPermission(activity: Activity?) {
        if (activity == null) return
        if (!isFloatPermissionGranted(activity)) {
            requestFloatPermission(activity)
        } else if (!isAccessPermissionGranted()) {
            requestAccessPermission(activity)
        }
    }

    fun requestFloatPermission(activity: Activity) {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun requestAccessPermission(activity: Activity) {
        activity.startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), REQUEST_CODE)
    }

    fun requestAccessibility(activity: Activity?) = requestPermission(activity)

    fun openSettings(activity: Activity?) {
        if (activity == null) return
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
        activity.startActivity(intent)
    }
}

/*
 * Shows an alert with allow, settings and later buttons, each mapped to one or two listener calls.
 * Closing the dialog in any way ends in onDismiss. Every listener method has an empty default, so
 * a screen overrides only the ones it reacts to.
 */
package com.garmedor.translate.feature.userguide

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.garmedor.translate.R

/**
 * Asks for the display-over-other-apps permission the float ball needs. Allow confirms when the
 * permission is already there and asks for it otherwise.
 */
class AuthorityGuideDialog : DialogFragment() {

    /** Each screen takes the calls it needs. */
    interface AuthorityGuideListener {
        fun onRequestPermission() {}
        fun onAgree() {}
        fun onConfirm() {}
        fun onOpenSettings() {}
        fun onSkip() {}
        fun onCancel() {}
        fun onDismiss() {}
    }

    /**
     * This field is not saved with the fragment, so a dialog the system recreates has no listener
     * until setListener is called again.
     */
    private var listener: AuthorityGuideListener? = null

    fun setListener(listener: AuthorityGuideListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.authority_title)
            .setMessage(R.string.authority_message)
            .setPositiveButton(R.string.authority_allow) { _, _ ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
                    listener?.onConfirm()
                } else {
                    // Both calls go out, request first, so a listener may handle either one.
                    listener?.onRequestPermission()
                    listener?.onAgree()
                }
            }
            .setNeutralButton(R.string.authority_settings) { _, _ -> listener?.onOpenSettings() }
            .setNegativeButton(R.string.authority_later) { _, _ ->
                listener?.onSkip()
                // Later reports both skip and cancel, in that order, and onDismiss follows when
                // the dialog closes.
                listener?.onCancel()
            }
            .create()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs after any button as well as on back or a touch outside, so onDismiss always comes
        // after the button callbacks.
        listener?.onDismiss()
    }

    companion object {
        fun newInstance() = AuthorityGuideDialog()
    }
}

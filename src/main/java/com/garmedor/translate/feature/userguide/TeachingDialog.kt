/*
 * A DialogFragment with a title, a message and two buttons. The host calls setListener after
 * newInstance. The listener hears onLearnMore from the positive button and onDismiss however the
 * dialog closes.
 */
package com.garmedor.translate.feature.userguide

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import com.garmedor.translate.R

/**
 * Shows how the float ball is used, with a way to the full guide.
 */
class TeachingDialog : DialogFragment() {

    interface TeachingDialogListener {
        fun onLearnMore()
        fun onDismiss()
    }

    /**
     * Null until setListener is called; without a listener both buttons only close the dialog.
     */
    private var listener: TeachingDialogListener? = null

    fun setListener(listener: TeachingDialogListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.teaching_title)
            .setMessage(R.string.teaching_message)
            .setPositiveButton(R.string.teaching_learn_more) { _, _ -> listener?.onLearnMore() }
            .setNegativeButton(R.string.teaching_got_it, null)
            .create()
    }

    /**
     * AlertDialog buttons dismiss the dialog, so this also runs after either button; onLearnMore
     * is always followed by onDismiss.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }

    companion object {
        fun newInstance() = TeachingDialog()
    }
}

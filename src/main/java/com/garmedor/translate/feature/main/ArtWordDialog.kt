/*
 * An alert dialog whose confirm and cancel buttons forward to the listener set beforehand. Without
 * a listener, the buttons only close it.
 */
package com.garmedor.translate.feature.main

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import com.garmedor.translate.R

/**
 * Tells what the float ball's art word does before it is first turned on.
 */
class ArtWordDialog : DialogFragment() {

    interface Listener {
        fun onConfirm()
        fun onCancel()
    }

    /**
     * This field is not saved with the fragment, so a dialog the system recreates has no listener
     * until setListener is called again.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
            .setTitle(R.string.art_word_dialog_title)
            .setMessage(R.string.art_word_dialog_message)
            .setPositiveButton(R.string.dialog_confirm) { _, _ -> listener?.onConfirm() }
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> listener?.onCancel() }
            .create()
    }

    companion object {
        fun newInstance() = ArtWordDialog()
    }
}

/*
 * Shows a custom-styled dialog from R.layout.my_know_dialog whose button dismisses it and then
 * calls the listener set beforehand.
 */
package com.garmedor.translate.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.garmedor.translate.R

/**
 * Notice with a single "I know" button; the button closes the dialog and tells the listener.
 */
class MyKnowDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    interface ClickMyKnowButtonListener {
        fun onClickMyKnowButton()
    }

    private var listener: ClickMyKnowButtonListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_know_dialog)
        // Touches outside do not close it, but a back-key cancel closes it without calling the
        // listener.
        setCanceledOnTouchOutside(false)
        findViewById<android.view.View>(R.id.my_know_btn).setOnClickListener {
            dismiss()
            listener?.onClickMyKnowButton()
        }
    }

    fun show(activity: Activity) {
        // A finishing activity gets no dialog, so calling this late does nothing.
        if (!activity.isFinishing) {
            show()
        }
    }

    fun setClickMyKnowButtonListener(listener: ClickMyKnowButtonListener) {
        this.listener = listener
    }
}

/*
 * Queues translation jobs on a Handler and hands each non-empty text to a TranslateClient built
 * from the application. Callers get the single instance through getInstance and post a
 * TranslateObject with sendMessage. handleMessage unpacks it and calls translate, which shows an
 * overlay alert and stops when the text is empty. The listener carried in the TranslateObject is
 * passed into the request unchanged.
 */
package com.garmedor.translate.helper

import android.app.AlertDialog
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.WindowManager
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.TranslateObject
import com.garmedor.translatelib.TranslateClient
import com.garmedor.translatelib.request.TranslateRequest

class TranslationHandler private constructor() {
    private val translator: TranslateClient?

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                whatTranslate -> {
                    // Any obj other than a TranslateObject under these two what codes throws a
                    // ClassCastException here.
                    val obj = msg.obj as TranslateObject
                    translate(obj, false)
                }
                whatTranslateFinal -> {
                    val obj = msg.obj as TranslateObject
                    translate(obj, true)
                }
            }
        }
    }

    init {
        this.translator = TranslateClient.create(TranslateApp.application)
    }

    fun sendMessage(what: Int, obj: Any) {
        val msgObj = handler.obtainMessage(what)
        msgObj.obj = obj
        handler.sendMessage(msgObj)
    }

    private fun translate(obj: TranslateObject, post: Boolean) {
        if (checkEmptyText(obj.text)) return
        val request = TranslateRequest(
            obj.text!!,
            "",
            obj.language,
            obj.packgeName,
            obj.translateFinishedListener
        )
        translator!!.translate(request)
    }

    private fun checkEmptyText(text: String?): Boolean {
        if (TextUtils.isEmpty(text)) {
            val builder = AlertDialog.Builder(TranslateApp.application)
            builder.setMessage(R.string.no_translate_content)
            builder.setNegativeButton(android.R.string.yes, null)
            // The application context has no window of its own, so the dialog goes over other
            // apps, as the float ball does.
            val dialog = builder.create()
            dialog.window?.setType(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE)
            // A failed show, such as one without overlay permission, is ignored; the method still
            // returns true, so the empty text is never translated.
            try { dialog.show() } catch (e: Exception) { }
            return true
        }
        return false
    }

    companion object {
        @Volatile
        private var instance: TranslationHandler? = null

        val whatTranslate = 681
        val whatTranslateFinal = 682

        /**
         * Double-checked locking on the volatile field builds at most one instance, even when
         * threads race.
         */
        fun getInstance(): TranslationHandler? {
            if (instance == null) {
                synchronized(TranslationHandler::class.java) {
                    if (instance == null) instance = TranslationHandler()
                }
            }
            return instance
        }
    }

}

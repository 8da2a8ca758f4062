/*
 * Toggles a text field, reached through accessibility, between its own text and a rewritten form:
 * a translation, or a styled version of the text. handleEditTextTranslate compares the field with
 * the last text it wrote, by window id and trimmed content. A mismatch starts a new rewrite, while
 * an exact match writes back the saved original and clears state through reset. In translate mode
 * the work goes out as TaskManager and TranslationHandler messages, and the asynchronous callback
 * writes and records the result. In style mode applyTextStyle rewrites the field at once.
 */
package com.garmedor.translate.helper

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.data.TranslateObject
import com.garmedor.translate.data.ViewNodeInfo
import com.garmedor.translate.data.ViewNodeInfoSet
import com.garmedor.translate.feature.analytics.DataAnalysis
import com.garmedor.translate.utils.AppUtils
import com.garmedor.translatelib.TranslateClient
import com.stylist.textstyle.converter.ItalicConverter
import com.stylist.textstyle.converter.StrikeConverter
import com.stylist.textstyle.converter.UnderlineConverter

class EditTextTranslateHelper {

    /**
     * Window of the field last rewritten; a different window always counts as changed text.
     */
    private var lastWindowId: Int = -2
    /**
     * Trimmed text last written into the field; null means nothing is pending, so the next call
     * rewrites.
     */
    private var lastTranslation: String? = null
    /**
     * Trimmed original text, written back when the field is toggled off.
     */
    private var trimmedText: String? = null

    fun handleEditTextTranslate(nodeInfo: ViewNodeInfo, language: String) {
        AppUtils.log("EditTextTranslateHelper handleEditTextTranslate id = ${nodeInfo.windowId} mLastTranslation = $lastTranslation")
        // Any value but false, including null, takes the translate path.
        if (TranslateApp.translateMode != false) {
            if (isTextChanged(nodeInfo.windowId, nodeInfo.text)) {
                TaskManager.getInstance()?.sendMessage(TaskManager.whatNodeRect, nodeInfo.rect, 0L)

                TaskManager.getInstance()?.sendMessage(TaskManager.whatNodeInfo, nodeInfo, 0L)
                lastWindowId = nodeInfo.windowId
                // Trimming chars <= ' ' drops spaces and control chars at both ends, as
                // String.trim does, so "  hi\n" becomes "hi".
                trimmedText = nodeInfo.text!!.trim { it <= ' ' }
                lastText = trimmedText
                val callback = object : TranslateClient.Callback {
                    override fun onResult(code: Int, result: String?) {
                        TaskManager.getInstance()?.sendEmptyMessage(TaskManager.whatTranslateDone, 0L)
                        // An empty or null result leaves the field and lastTranslation untouched,
                        // so the next call still sees a change.
                        if (TextUtils.isEmpty(result)) {
                            TaskManager.getInstance()!!.sendEmptyMessage(TaskManager.whatTranslateEmpty, 0L)
                            Toast.makeText(TranslateApp.instance, R.string.translate_no_result, Toast.LENGTH_SHORT).show()
                            ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
                            return
                        }
                        // The field gets the length-limited text, and that text, trimmed as the
                        // field's is, is what is stored for later comparison.
                        setNodeText(nodeInfo.nodeInfo, limitTextLength(nodeInfo.nodeInfo, result!!))
                        nodeInfo.translationContent = result
                        lastTranslation = limitTextLength(nodeInfo.nodeInfo, result).trim { it <= ' ' }
                        ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
                    }
                }
                TranslationHandler.getInstance()!!.sendMessage(TranslationHandler.whatTranslateFinal, TranslateObject(trimmedText, nodeInfo.nodeInfo!!.packageName.toString(), language, callback))
                DataAnalysis.onEditTextTranslated()
            } else {
                // Same window and text equal to lastTranslation means the field still shows the
                // rewrite, so the original goes back.
                if (trimmedText != null) {
                    setNodeText(nodeInfo.nodeInfo, trimmedText)
                    DataAnalysis.onEditTextRestored()
                }
                ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
                reset()
            }
        } else {
            // Without a node there is nothing to style or write.
            if (nodeInfo.nodeInfo == null) {
                return
            }
            if (isTextChanged(nodeInfo.windowId, nodeInfo.text)) {
                lastWindowId = nodeInfo.windowId
                trimmedText = nodeInfo.text!!.trim { it <= ' ' }
                lastText = trimmedText
                // The styled text is recorded, trimmed as the field's is, so the next call sees it
                // unchanged and restores the original.
                lastTranslation = applyTextStyle(nodeInfo.nodeInfo!!).trim { it <= ' ' }
                ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
            } else {
                if (trimmedText != null) {
                    setNodeText(nodeInfo.nodeInfo, trimmedText)
                }
                ViewNodeInfoSet.recycleNodeInfo(nodeInfo)
                reset()
            }
        }
    }

    /**
     * Example: after translating to "Hola" in window 5, text " Hola " in window 5 trims to "Hola"
     * and returns false, while "Hola!" or window 6 returns true.
     */
    private fun isTextChanged(windowId: Int, text: String?): Boolean {
        if (lastTranslation == null || windowId != lastWindowId) {
            return true
        }
        // Reached only once lastTranslation is set, and text must be non-null here or !! throws.
        val trimmedText = text!!.trim { it <= ' ' }
        return lastTranslation != trimmedText
    }


    /**
     * Clearing lastTranslation makes the next isTextChanged call return true.
     */
    fun reset() {
        lastWindowId = -2
        lastTranslation = null
        trimmedText = null
    }

    companion object {
        private var lastText: String? = null

        /**
         * info!! throws on null, and the action's boolean outcome is dropped.
         */
        fun setNodeText(info: AccessibilityNodeInfo?, text: String?) {
            val arguments = Bundle()
            Logger.d("当前是翻译状态")
            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text)
            info!!.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)
        }

        fun applyTextStyle(accessibilityNodeInfo: AccessibilityNodeInfo): String {
            val text = accessibilityNodeInfo.text
            // Empty text returns "" without writing to the field.
            if (TextUtils.isEmpty(text)) {
                return ""
            }
            val bounds = Rect()
            accessibilityNodeInfo.getBoundsInScreen(bounds)
            val arguments = Bundle()
            var mLastText = text.toString()
            // Kinds 2, 3 and 4 match modeItalic, modeUnderline and modeStrike. Any other kind
            // writes the text back unchanged.
            when {
                TranslateApp.artWordKind == 2 -> {
                    val texts = ItalicConverter.convert(text?.toString())
                    // A styleIndex past the end of the converter's list falls back to the first
                    // variant: with three variants and styleIndex 5, index 0 is used.
                    mLastText = texts[if (TranslateApp.styleIndex < texts.size) TranslateApp.styleIndex else 0]
                }
                TranslateApp.artWordKind == 3 -> {
                    val texts = UnderlineConverter.convert(text?.toString())
                    mLastText = texts[if (TranslateApp.styleIndex < texts.size) TranslateApp.styleIndex else 0]
                }
                TranslateApp.artWordKind == 4 -> {
                    val texts = StrikeConverter.convert(text?.toString())
                    mLastText = texts[if (TranslateApp.styleIndex < texts.size) TranslateApp.styleIndex else 0]
                }
            }
            arguments.putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, mLastText)
            accessibilityNodeInfo.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, arguments)
            return mLastText
        }
    }

    /**
     * Cuts text to the field's maxTextLength when that is positive and shorter; maxTextLength is
     * -1 when the field sets no limit. Example: a limit of 10 and a 25-char result keep the first
     * 10 chars.
     */
    private fun limitTextLength(mInfo: AccessibilityNodeInfo?, text: String): String {
        var newText = text
        if (mInfo != null) {
            val max = mInfo.maxTextLength
            if (max > 0 && max < text.length) {
                newText = text.substring(0, max)
            }
        }
        return newText
    }
}

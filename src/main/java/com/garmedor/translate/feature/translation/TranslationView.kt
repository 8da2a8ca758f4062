/*
 * Lets the presenter read the input and target code and push translations and button state back.
 */
package com.garmedor.translate.feature.translation

import android.widget.TextView
import com.garmedor.translate.mvp.BaseView

interface TranslationView : BaseView {

    val inputView: TextView

    val targetLanguageCode: String?

    fun showTranslation(translation: String?)

    fun setButtonsVisible(b: Boolean?)
}

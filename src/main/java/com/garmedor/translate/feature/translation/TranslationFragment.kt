/*
 * Runs the translation screen: the user picks a source and a target language through
 * SearchActivity, types text, and the presenter's input watcher shows the translation here. Each
 * language choice is an AppPrefs pair of display name (first) and code (second). The name goes
 * into a label's text and the code into its tag; the presenter reads the target code back through
 * targetLanguageCode. initData restores both labels from AppPrefs and then binds the watcher.
 * onClick and onActivityResult change the labels, write the codes back to AppPrefs and, after a
 * pick, rebind the watcher.
 */
package com.garmedor.translate.feature.translation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.garmedor.translate.R
import com.garmedor.translate.feature.main.MMainActivity
import com.garmedor.translate.feature.search.SearchActivity
import com.garmedor.translate.helper.ObjectCache
import com.garmedor.translate.mvp.BaseFragmentTemp
import com.garmedor.translate.mvp.contract.PresenterContract
import com.garmedor.translate.utils.AppPrefs
import com.garmedor.translate.utils.ClipboardUtils
import com.garmedor.translatelib.db.TranslationLanguage
import kotlinx.android.synthetic.main.fragment_translation.*

class TranslationFragment : BaseFragmentTemp<TranslationPresenter>(), View.OnClickListener, TranslationView {
    // Set in onAttach, so the fragment can only be hosted by an MMainActivity. It is the context
    // for SearchActivity intents and for clipboard copies.
    private var mainActivity: MMainActivity? = null
    // The two request codes tell onActivityResult which label a SearchActivity result replaces.
    private val detectionRequestCode = 1001
    private val translatedRequestCode = 1002
    // A new TranslationPresenter is built on every call, so state held by one
    // instance is not visible through the next call.
    override fun getPresenter(): PresenterContract? =
        createPresenter()

    override fun createPresenter(): TranslationPresenter {
        return TranslationPresenter(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the host activity is any other type.
        mainActivity = context as MMainActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is inflated here directly, not through getLayoutId.
        rootView = inflater.inflate(R.layout.fragment_translation, container, false)
        initViews()
        return rootView
    }

    override fun getLayoutId() = 0

    override fun onInitViews() {}

    override fun initData() {
        val onlineLanguage = AppPrefs.onlineLanguage
        val detectionLanguage = AppPrefs.detectionLanguage
        // Each tag holds the language code; targetLanguageCode and the swap branch of onClick read
        // it back.
        detection_language.text = detectionLanguage.first
        detection_language.tag = detectionLanguage.second
        translated_language.text = onlineLanguage.first
        translated_language.tag = onlineLanguage.second
        // tv_translation_language always mirrors the target language name.
        tv_translation_language.text = onlineLanguage.first
        // Lets a long translation scroll inside its TextView.
        translation_language_s.movementMethod = ScrollingMovementMethod.getInstance()
        (currentPresenter as TranslationPresenter?)?.bindInputWatcher()
    }

    override fun initListeners() {
        translated_language.setOnClickListener(this)
        detection_language.setOnClickListener(this)
        iv_change_arrow.setOnClickListener(this)
        img_copy.setOnClickListener(this)
        img_translation_close.setOnClickListener(this)
    }

    override val inputView: TextView
        get() = edit_translation_language!!

    // Called from the presenter's onResult, which may arrive off the main thread. Nothing is shown
    // once the fragment has no activity. A null or empty result shows the input text unchanged.
    override fun showTranslation(translation: String?) {
        activity?.runOnUiThread {
            if (ObjectUtils.isNotEmpty(translation)) {
                translation_language_s.text = translation!!
            } else {
                translation_language_s.text = edit_translation_language.text
            }
        }
    }

    // Null until the target label has a tag; the presenter skips translating while it is null.
    override val targetLanguageCode: String?
        get() = translated_language?.tag?.toString()

    // `visible` must be non-null. Hiding the buttons also clears the shown translation.
    override fun setButtonsVisible(visible: Boolean?) {
        if (visible!!) {
            img_copy.visibility = View.VISIBLE
            img_translation_close.visibility = View.VISIBLE
        } else {
            translation_language_s.text = ""
            img_copy.visibility = View.GONE
            img_translation_close.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == language.translate.text.stylish.artfont.R.id.detection_language) {
            // The source picker gets its current name from AppPrefs, while the target picker gets
            // the label's current text.
            val detectionLanguage = AppPrefs.detectionLanguage
            val intent = Intent(mainActivity, SearchActivity::class.java)
            intent.putExtra("language", detectionLanguage.first)
            startActivityForResult(intent, detectionRequestCode)
        } else if (viewId == language.translate.text.stylish.artfont.R.id.translated_language) {
            val intent = Intent(mainActivity, SearchActivity::class.java)
            intent.putExtra("language", translated_language.text)
            startActivityForResult(intent, translatedRequestCode)
        } else if (viewId == language.translate.text.stylish.artfont.R.id.iv_change_arrow) {
            // Swap source and target languages, together with the input and translated texts
            val detectionPair = AppPrefs.detectionLanguage
            // The source pair comes from AppPrefs, which this class updates every time it changes
            // the source label, so it matches that label.
            val languageName = detectionPair.first
            val shorthand = detectionPair.second
            detection_language.text = translated_language.text
            detection_language.tag = translated_language.tag
            translated_language.text = languageName
            translated_language.tag = shorthand
            tv_translation_language.text = translated_language.text
            val text = edit_translation_language?.text
            val tag = edit_translation_language?.tag
            // setText fires the presenter's watcher, so the swapped text is translated again after
            // the debounce.
            edit_translation_language?.setText(translation_language_s.text)
            edit_translation_language?.tag = translation_language_s.tag
            translation_language_s.text = text
            translation_language_s.tag = tag
            // Saves the swapped codes so the next initData restores the same direction.
            AppPrefs.setDetectionLanguageName(detection_language.tag.toString())
            AppPrefs.setOnlineLanguageName(translated_language.tag.toString())
        } else if (viewId == language.translate.text.stylish.artfont.R.id.img_copy) {
            ClipboardUtils.copyText(mainActivity!!, translation_language_s.text)
        } else if (viewId == language.translate.text.stylish.artfont.R.id.img_translation_close) {
            // Clearing the input also fires the watcher, which later hides img_copy through
            // setButtonsVisible(false).
            edit_translation_language?.setText("")
            translation_language_s?.text = ""
            img_translation_close.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick leaves the labels and prefs unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // The cast throws if the result has no "data" extra.
            val bean = data?.getParcelableExtra<TranslationLanguage>("data") as TranslationLanguage
            if (requestCode == detectionRequestCode) {
                val name = getString(bean.nameResId)
                detection_language.text = name
                detection_language.tag = bean.shorthand
                // ObjectCache is cleared on each language change, before the watcher is rebound.
                ObjectCache.clear()
                AppPrefs.setDetectionLanguageName(bean.shorthand)
                (currentPresenter as TranslationPresenter?)?.bindInputWatcher()
            } else if (requestCode == translatedRequestCode) {
                val language = getString(bean.nameResId)
                translated_language.text = language
                // Both the picker label and tv_translation_language show the new target name.
                tv_translation_language.text = language
                translated_language.tag = bean.shorthand
                ObjectCache.clear()
                AppPrefs.setOnlineLanguageName(bean.shorthand)
                (currentPresenter as TranslationPresenter?)?.bindInputWatcher()
            }
        }
    }

}

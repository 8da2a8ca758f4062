/*
 * Watches the view's input field and, once typing pauses, sends the text to a TranslateClient. The
 * client reports back through onResult, which forwards the text to view.showTranslation.
 * bindInputWatcher must run before translate, because it creates the client; each rebind detaches
 * the old subscription and creates a new client.
 */
package com.garmedor.translate.feature.translation

import android.text.TextUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.mvp.BasePresenter
import com.garmedor.translatelib.TranslateClient
import com.garmedor.translatelib.request.TranslateRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class TranslationPresenter(view: TranslationView?) : BasePresenter<TranslationView>(view),
    TranslateClient.Callback {
    private var translator: TranslateClient? = null
    fun translate(src: String, sl: String) {
        // Passing this as the callback routes the outcome to onResult.
        val request = TranslateRequest(src, "", sl, "com.talpa.translatelib", this)
        // Throws if bindInputWatcher has not run yet.
        translator!!.translate(request)
    }

    override fun onResult(code: Int, result: String?) {
        // A null or empty result makes the view show the input text instead.
        view.showTranslation(result)
    }

    fun bindInputWatcher() {
        // A rebind, after a language pick, replaces the earlier watcher instead of adding one.
        detachView()
        val activity: BaseAppCompatActivity = currentActivity
        // Each bind creates a fresh client from the current activity.
        translator = TranslateClient.create(activity)
        // The view must supply a non-null input field before binding.
        val input = view.inputView!!
        // Translate the input once typing has paused
        addDisposable(
            RxTextView.textChanges(input)
                .debounce(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<CharSequence> {
                    override fun accept(value: CharSequence) {
                        // Debounce means keys typed less than 300 ms apart give one call, 300 ms
                        // after the last key. RxBinding also emits the current text on subscribe,
                        // so a rebind re-translates existing input.
                        val targetLanguage = view.targetLanguageCode
                        // With no target code set, nothing is translated and the buttons stay as
                        // they are.
                        if (targetLanguage != null) {
                            translate(value.toString(), targetLanguage)
                            // Empty input is still sent for translation; the view then hides the
                            // buttons and clears the output.
                            if (TextUtils.isEmpty(view.inputView.text.toString())) {
                                view.setButtonsVisible(false)
                            } else {
                                view.setButtonsVisible(true)
                            }
                        }
                    }
                })
        )
    }
}

/*
 * Holds the fixed language list, rebuilt on each init call and ordered by the name each entry's
 * string resource gives in the passed context.
 */
package com.garmedor.translatelib.db

import android.content.Context
import com.garmedor.translatelib.R

/** The languages the library offers; [init] at app start fills [languages], sorted by shown name. */
object TranslateDb {
    /**
     * Volatile, so a list set by init on one thread is seen by readers on other threads; the list
     * is empty before init.
     */
    @Volatile
    var languages: List<TranslationLanguage> = emptyList()
        private set

    fun init(context: Context) {
        // The order follows the current app language, so calling init again after a language
        // change re-sorts the list.
        languages = listOf(
            TranslationLanguage(R.string.lib_lang_english, "en", "English"),
            TranslationLanguage(R.string.lib_lang_spanish, "es", "Español"),
            TranslationLanguage(R.string.lib_lang_hindi, "hi", "Hindī/हिन्दी"),
            TranslationLanguage(R.string.lib_lang_bengali, "bn", "Bāṅlā/বাংলা"),
            TranslationLanguage(R.string.lib_lang_urdu, "ur", "Urdū/اردو"),
            TranslationLanguage(R.string.lib_lang_arabic, "ar", "Al-ʿArabiyyah/العربية"),
            TranslationLanguage(R.string.lib_lang_russian, "ru", "Russkiy/Русский"),
            TranslationLanguage(R.string.lib_lang_french, "fr", "Français"),
            TranslationLanguage(R.string.lib_lang_german, "de", "Deutsch"),
            TranslationLanguage(R.string.lib_lang_portuguese, "pt", "Português"),
            TranslationLanguage(R.string.lib_lang_indonesian, "id", "Bahasa Indonesia"),
            TranslationLanguage(R.string.lib_lang_turkish, "tr", "Türkçe")
        ).sortedBy { context.getString(it.nameResId) }
    }
}

/*
 * Holds the fixed list of offered languages and builds a name-to-code map from it. Each entry has
 * its library-style name, its code and a string resource for showing it.
 */
package com.garmedor.translate.data

import com.garmedor.translate.R

/**
 * The languages the app offers, named as the translate library lists them: "Latin form/own
 * script" where the language has its own script, e.g. "Hindī/हिन्दी".
 */
object LanguageObject {
    /**
     * language is the key of languageMap, code is its value, and resId is the display string.
     */
    class Language(val language: String, val code: String, val resId: Int)

    val languages: List<Language> = listOf(
        Language("English", "en", R.string.lib_lang_english),
        Language("Español", "es", R.string.lib_lang_spanish),
        Language("Hindī/हिन्दी", "hi", R.string.lib_lang_hindi),
        Language("Bāṅlā/বাংলা", "bn", R.string.lib_lang_bengali),
        Language("Urdū/اردو", "ur", R.string.lib_lang_urdu),
        Language("Al-ʿArabiyyah/العربية", "ar", R.string.lib_lang_arabic),
        Language("Russkiy/Русский", "ru", R.string.lib_lang_russian),
        Language("Français", "fr", R.string.lib_lang_french),
        Language("Deutsch", "de", R.string.lib_lang_german),
        Language("Português", "pt", R.string.lib_lang_portuguese),
        Language("Bahasa Indonesia", "id", R.string.lib_lang_indonesian),
        Language("Türkçe", "tr", R.string.lib_lang_turkish)
    )

    /** Language name -> language code, in the order above. */
    val languageMap: LinkedHashMap<String, String> = LinkedHashMap<String, String>().apply {
        /**
         * Filled once, when the object is first used. A repeated name would keep its first
         * position but take the later code.
         */
        languages.forEach { put(it.language, it.code) }
    }
}

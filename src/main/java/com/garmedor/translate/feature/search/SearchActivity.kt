/*
 * Keeps a list, shown, that the ArrayAdapter reads directly. filter() refills it from
 * TranslateDb.languages and notifies the adapter, first with an empty query and then after each
 * edit. Each row draws the localized name from nameResId, and the mark compares that localized
 * name with the passed extra.
 */
package com.garmedor.translate.feature.search

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.garmedor.translate.R
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translatelib.db.TranslationLanguage
import com.garmedor.translatelib.db.TranslateDb

/**
 * Lists the library's languages, narrowed to those whose name holds the typed text. The one
 * named by the "language" extra is marked. A tap returns it as "data" with RESULT_OK.
 */
class SearchActivity : BaseAppCompatActivity() {

    /**
     * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
     */
    private val shown = ArrayList<TranslationLanguage>()
    private var adapter: ArrayAdapter<TranslationLanguage>? = null
    private var current: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The extra is compared with the localized display name, so it has to be given in that
        // form to be marked.
        current = intent.getCharSequenceExtra("language")?.toString()

        adapter = object : ArrayAdapter<TranslationLanguage>(this, R.layout.item_search_language, shown) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // super.getView supplies or reuses the TextView. Color and typeface are set for
                // both cases, so a reused row loses an old mark.
                val view = super.getView(position, convertView, parent) as TextView
                val name = getString(shown[position].nameResId)
                val marked = name == current
                view.text = name
                view.setTextColor(getColor(if (marked) R.color.text_color_00b779 else R.color.core_text))
                view.typeface = Typeface.defaultFromStyle(if (marked) Typeface.BOLD else Typeface.NORMAL)
                return view
            }
        }
        val list = findViewById<ListView>(R.id.lv_languages)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("data", shown[position]))
            finish()
        }
        findViewById<View>(R.id.tv_search_back).setOnClickListener { finish() }
        findViewById<ClearableEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = filter(s?.toString() ?: "")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // An empty query matches every name, since contains("") is true, so the first screen lists
        // all languages.
        filter("")
    }

    private fun filter(query: String) {
        // Surrounding spaces are dropped. The match ignores case and checks either the localized
        // name or languageName, so "PAN" finds Español through "Spanish".
        val text = query.trim()
        shown.clear()
        TranslateDb.languages.filterTo(shown) {
            getString(it.nameResId).contains(text, true) || it.languageName.contains(text, true)
        }
        adapter?.notifyDataSetChanged()
    }
}

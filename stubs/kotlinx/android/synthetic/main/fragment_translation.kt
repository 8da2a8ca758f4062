// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// fragment_translation, as its fragment reads them.
package kotlinx.android.synthetic.main.fragment_translation

import android.widget.EditText
import android.widget.TextView
import android.view.View
import androidx.fragment.app.Fragment
import com.garmedor.translate.R

/**
 * requireView throws when the fragment has no view, where the plugin's accessors give null and
 * cache each view.
 */
val Fragment.detection_language: TextView
    get() = requireView().findViewById(R.id.detection_language)

val Fragment.translated_language: TextView
    get() = requireView().findViewById(R.id.translated_language)

val Fragment.tv_translation_language: TextView
    get() = requireView().findViewById(R.id.tv_translation_language)

val Fragment.translation_language_s: TextView
    get() = requireView().findViewById(R.id.translation_language_s)

val Fragment.edit_translation_language: EditText
    get() = requireView().findViewById(R.id.edit_translation_language)

val Fragment.iv_change_arrow: View
    get() = requireView().findViewById(R.id.iv_change_arrow)

val Fragment.img_copy: View
    get() = requireView().findViewById(R.id.img_copy)

val Fragment.img_translation_close: View
    get() = requireView().findViewById(R.id.img_translation_close)

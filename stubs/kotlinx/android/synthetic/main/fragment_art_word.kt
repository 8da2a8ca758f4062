// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// fragment_art_word, as its fragment reads them.
package kotlinx.android.synthetic.main.fragment_art_word

import android.view.View
import androidx.fragment.app.Fragment
import com.garmedor.translate.R

/**
 * requireView throws once the fragment has no view, where the plugin's accessor gives null.
 */
val Fragment.content_art_input: View
    get() = requireView().findViewById(R.id.content_art_input)

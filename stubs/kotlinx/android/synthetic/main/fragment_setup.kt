// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// fragment_setup, as its fragment reads them.
package kotlinx.android.synthetic.main.fragment_setup

import android.view.View
import androidx.fragment.app.Fragment
import com.garmedor.translate.R

/**
 * requireView throws when the fragment has no view, where the plugin's accessors give null and
 * cache views.
 */
val Fragment.layout_function_guide: View
    get() = requireView().findViewById(R.id.layout_function_guide)

val Fragment.layout_app_rating: View
    get() = requireView().findViewById(R.id.layout_app_rating)

val Fragment.layout_like: View
    get() = requireView().findViewById(R.id.layout_like)

val Fragment.layout_share: View
    get() = requireView().findViewById(R.id.layout_share)

val Fragment.layout_feedback: View
    get() = requireView().findViewById(R.id.layout_feedback)

val Fragment.layout_privacy_policy: View
    get() = requireView().findViewById(R.id.layout_privacy_policy)

val Fragment.layout_more_app: View
    get() = requireView().findViewById(R.id.layout_more_app)

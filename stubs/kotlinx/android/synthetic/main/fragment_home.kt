// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// fragment_home, as its fragment reads them.
package kotlinx.android.synthetic.main.fragment_home

import android.widget.ImageView
import android.widget.TextView
import android.view.View
import androidx.fragment.app.Fragment
import com.garmedor.translate.R

/**
 * requireView throws when the fragment has no view, where the plugin's accessors give null and
 * cache views.
 */
val Fragment.iv_ball_tf: ImageView
    get() = requireView().findViewById(R.id.iv_ball_tf)

val Fragment.tv_yours_lan: TextView
    get() = requireView().findViewById(R.id.tv_yours_lan)

val Fragment.tv_others_lan: TextView
    get() = requireView().findViewById(R.id.tv_others_lan)

val Fragment.rl_your_lan: View
    get() = requireView().findViewById(R.id.rl_your_lan)

val Fragment.rl_other_lan: View
    get() = requireView().findViewById(R.id.rl_other_lan)

val Fragment.iv_change_arrow: View
    get() = requireView().findViewById(R.id.iv_change_arrow)

val Fragment.water_ripple: View
    get() = requireView().findViewById(R.id.water_ripple)

val Fragment.ll_appwall: View
    get() = requireView().findViewById(R.id.ll_appwall)

// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// main_activity.
package kotlinx.android.synthetic.main.main_activity

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garmedor.translate.R
import com.garmedor.translate.view.BannerFlipperView

/**
 * Each read calls findViewById again, unlike the plugin's accessors, which cache every view in a
 * map on the activity after the first lookup.
 */
val Activity.iv_ball_tf: ImageView
    get() = findViewById(R.id.iv_ball_tf)

val Activity.container_adv: View
    get() = findViewById(R.id.container_adv)

val Activity.main_container: View
    get() = findViewById(R.id.main_container)

val Activity.banner_content: BannerFlipperView
    get() = findViewById(R.id.banner_content)

val Activity.ll_appwall: View
    get() = findViewById(R.id.ll_appwall)

val Activity.iv_push_dot: View
    get() = findViewById(R.id.iv_push_dot)

val Activity.iv_dot_more: View
    get() = findViewById(R.id.iv_dot_more)

val Activity.rl_your_lan: View
    get() = findViewById(R.id.rl_your_lan)

val Activity.rl_other_lan: View
    get() = findViewById(R.id.rl_other_lan)

val Activity.tv_yours_lan: TextView
    get() = findViewById(R.id.tv_yours_lan)

val Activity.tv_others_lan: TextView
    get() = findViewById(R.id.tv_others_lan)

val Activity.iv_change_arrow: ImageView
    get() = findViewById(R.id.iv_change_arrow)

val Activity.ll_loading: View
    get() = findViewById(R.id.ll_loading)

val Activity.iv_ad_bg: ImageView
    get() = findViewById(R.id.iv_ad_bg)

val Activity.container_tab: View
    get() = findViewById(R.id.container_tab)

val Activity.transLayout: View
    get() = findViewById(R.id.transLayout)

// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// activity_push_message_detail.
package kotlinx.android.synthetic.main.activity_push_message_detail

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.garmedor.translate.R

/**
 * Each read calls findViewById again; the plugin's accessors cache views.
 */
val Activity.toolbar: Toolbar?
    get() = findViewById(R.id.toolbar)

val Activity.tv_time: TextView
    get() = findViewById(R.id.tv_time)

val Activity.tv_title: TextView
    get() = findViewById(R.id.tv_title)

val Activity.tv_content: TextView
    get() = findViewById(R.id.tv_content)

// Stand-in for the view accessors the Kotlin Android Extensions plugin generated for layout
// activity_push_message.
package kotlinx.android.synthetic.main.activity_push_message

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.garmedor.translate.R

/**
 * Each read calls findViewById again, unlike the plugin's accessors, which cache the view.
 */
val Activity.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)

val Activity.toolbar: Toolbar?
    get() = findViewById(R.id.toolbar)

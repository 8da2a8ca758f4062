/*
 * Shows the stored push messages in a list and keeps that list current while the screen is open.
 * onCreate reads the messages from AppPrefs, hands them to a PushMessageAdapter and registers with
 * the default EventBus. Each PushUpdateEvent then rereads AppPrefs and passes the new list to the
 * adapter. The registration in onCreate is paired with the unregistration in onDestroy.
 */
package com.garmedor.translate.feature.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garmedor.translate.R
import com.garmedor.translate.event.PushUpdateEvent
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.utils.AppPrefs
import kotlinx.android.synthetic.main.activity_push_message.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PushMessageActivity : BaseAppCompatActivity() {
    private var adapter: PushMessageAdapter? = null

    companion object {
        fun start(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity, such
            // as the application.
            context.startActivity(Intent(context, PushMessageActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_message)
        EventBus.getDefault().register(this)
        val pushMessages = AppPrefs.instance.pushMessages
        for (entity in pushMessages) {
            println("pushmessageId " + entity.messageId)
        }
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        adapter = PushMessageAdapter(this, pushMessages)
        recyclerView.setAdapter(adapter)
        toolbar?.setTitle("")
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener(View.OnClickListener { finish() })
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the adapter can be changed directly. The
     * whole list is reloaded from AppPrefs instead of being built from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: PushUpdateEvent) {
        val pushMessages = AppPrefs.instance.pushMessages
        if (adapter != null) {
            adapter!!.updateData(pushMessages)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}

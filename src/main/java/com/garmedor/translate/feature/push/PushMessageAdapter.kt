/*
 * Binds each PushMessageEntity to a row with title, content, formatted time and an unread dot. A
 * tap on an unread message sets isCheck on the entity this adapter holds, saves it through
 * AppPrefs and posts PushUpdateEvent, then opens the detail screen. updateData swaps the whole
 * list and redraws.
 */
package com.garmedor.translate.feature.push

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garmedor.translate.R
import com.garmedor.translate.event.PushUpdateEvent
import com.garmedor.translate.feature.push.detail.PushMessageDetailActivity
import com.garmedor.translate.utils.AppPrefs
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Lists the saved push messages; a dot marks the unread ones. A tap marks the message read, saves
 * it and opens its detail.
 */
class PushMessageAdapter(private val context: Context, private var messages: List<PushMessageEntity>) :
    RecyclerView.Adapter<PushMessageAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val content: TextView = view.findViewById(R.id.tv_content)
        val time: TextView = view.findViewById(R.id.tv_time)
        val dot: View = view.findViewById(R.id.iv_dot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_push_message, parent, false))
    }

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = messages[position]
        holder.title.text = message.title
        holder.content.text = message.content
        // time is read as epoch milliseconds and formatted in the default locale and time zone.
        // For example, 0 shows as 1970 01 01 00:00 in UTC.
        holder.time.text = SimpleDateFormat("yyyy MM dd HH:mm").format(Date(message.time))
        holder.dot.visibility = if (message.isCheck) View.GONE else View.VISIBLE
        // The listener captures this position's message, so a reused row gets a new listener on
        // every bind.
        holder.itemView.setOnClickListener {
            // Messages already read skip the save and the event, so repeated taps only open the
            // detail.
            if (!message.isCheck) {
                message.isCheck = true
                AppPrefs.savePushMessage(message)
                // This row's dot stays until the row is bound again.
                EventBus.getDefault().post(PushUpdateEvent())
            }
            PushMessageDetailActivity.start(context, message)
        }
    }

    fun updateData(messages: List<PushMessageEntity>) {
        this.messages = messages
        // Redraws every row, because no difference between the lists is worked out.
        notifyDataSetChanged()
    }
}

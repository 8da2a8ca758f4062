/*
 * Shows one push message on its own screen. start puts the message into the Intent as a Parcelable
 * under the shared extra key. onCreate reads it back under that same key and fills the time, title
 * and content views.
 */
package com.garmedor.translate.feature.push.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.garmedor.translate.R
import com.garmedor.translate.feature.base.BaseAppCompatActivity
import com.garmedor.translate.feature.push.PushMessageEntity
import kotlinx.android.synthetic.main.activity_push_message_detail.*
import java.text.SimpleDateFormat
import java.util.Date

class PushMessageDetailActivity : BaseAppCompatActivity() {
    private var pushMessage: PushMessageEntity? = null

    companion object {
        /**
         * The sender and the receiver both use this key, so changing it here changes both sides.
         */
        private val messageExtraKey: String = "message"
        fun getExtraKey(): String {
            return messageExtraKey
        }

        /**
         * Unlike PushMessageActivity.start, this adds no FLAG_ACTIVITY_NEW_TASK, which Android
         * requires when the context is not an activity.
         */
        fun start(context: Context, message: PushMessageEntity) {
            val starter: Intent = Intent(context, PushMessageDetailActivity::class.java)
            starter.putExtra(getExtraKey(), message)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_message_detail)
        toolbar?.setTitle("")
        setSupportActionBar(toolbar)
        toolbar?.setNavigationOnClickListener(View.OnClickListener { finish() })
        pushMessage = intent.getParcelableExtra(messageExtraKey)
        // With no message in the Intent, the views keep whatever the layout sets.
        if (pushMessage != null) {
            // Uses the default locale and time zone on a 24-hour clock. For example, time 0 in UTC
            // shows as "1970 01 01 00:00", and noon that day as "1970 01 01 12:00".
            val format: SimpleDateFormat = SimpleDateFormat("yyyy MM dd HH:mm")
            tv_time.setText(format.format(Date(pushMessage!!.time)))
            tv_title.setText(pushMessage!!.title)
            tv_content.setText(pushMessage!!.content)
        }
    }
}

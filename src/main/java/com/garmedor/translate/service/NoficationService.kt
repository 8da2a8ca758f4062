/*
 * Keeps an ongoing notification with a custom layout of two toggle icons and two shortcuts. Every
 * tap opens the main activity with a request code that tells which control was pressed. The
 * notification is posted when the service is created and rebuilt whenever a local broadcast with
 * ACTION arrives. Any code that changes the translate mode or the float ball state must send that
 * broadcast for the icons to follow. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.garmedor.translate.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.garmedor.translate.R
import com.garmedor.translate.TranslateApp
import com.garmedor.translate.feature.floatball.FloatBallController
import com.garmedor.translate.feature.main.MMainActivity

class NoficationService : Service() {

    /**
     * A single receiver instance is kept so that the same object registered in onCreate can be
     * unregistered in onDestroy.
     */
    private val receiver = NoficationStatusChangeReceiver()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        showNotification()
        val filter = IntentFilter(ACTION)
        receiver.run {
            LocalBroadcastManager.getInstance(this@NoficationService).registerReceiver(
                this, filter
            )
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val cmd = intent?.getIntExtra("cmd", 0)
        // START_STICKY asks the system to recreate the service after it is killed, so onCreate
        // posts the notification again.
        return Service.START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver.run {
            LocalBroadcastManager.getInstance(this@NoficationService).unregisterReceiver(this)
        }
    }

    /**
     * Cancels the notification under NOTIFICATION_ID and posts a freshly built one, so the icons
     * match the current state.
     */
    fun refreshNotification() {
        val notificationManager: NotificationManager
        notificationManager = getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
        showNotification()
    }

    fun showNotification() {
        try {
            // The custom layout is filled in after build, and every click target below opens the
            // main activity.
            val notifyView =
                RemoteViews(this.packageName, R.layout.station_snap_trans_notify)
            var contentIntent: PendingIntent? = null
            //正常点击之后，打开APP
            contentIntent = PendingIntent.getActivity(
                this, 177,
                buildMainActivityIntent(177), 0
            )

            // setOngoing and setAutoCancel(false) keep the notification in place when it is swiped
            // or tapped.
            val mBuilder =
                NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                    .setContent(notifyView)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setDefaults(8)
                    .setVibrate(LongArray(0))
                    .setOngoing(true)
            val notification = mBuilder.build()
            // The non-null assertion throws if translateMode is still unset. The catch below then
            // swallows the error, and no notification is posted.
            val translateMode = TranslateApp.translateMode!!
            // When translateMode is true, the icon named off is used with request code 179; when
            // it is false, the icon named on is used with 180.
            if (translateMode) {
                notifyView.setImageViewResource(R.id.go_word_art, R.drawable.icon_notify_word_art_off)
                // Each button needs its own request code because the Intents differ only in
                // extras, which PendingIntent matching ignores. With one shared code the buttons
                // would collapse into a single PendingIntent, and FLAG_UPDATE_CURRENT would give
                // all of them the last extras.
                val discountIntent = PendingIntent.getActivity(this, 179, buildMainActivityIntent(179), PendingIntent.FLAG_UPDATE_CURRENT)
                notifyView.setOnClickPendingIntent(R.id.go_word_art, discountIntent)
            }else{
                notifyView.setImageViewResource(R.id.go_word_art, R.drawable.icon_notify_word_art_on)
                val discountIntent = PendingIntent.getActivity(this, 180, buildMainActivityIntent(180), PendingIntent.FLAG_UPDATE_CURRENT)
                notifyView.setOnClickPendingIntent(R.id.go_word_art, discountIntent)
            }
            // The float ball control follows the same pattern: when enabled it uses the on icon
            // with code 182, and when disabled the off icon with code 181.
            if (FloatBallController.isBallEnabled()) {
                notifyView.setImageViewResource(R.id.drop_out, R.drawable.icon_notify_on)
                val dropOutPendingIntent = PendingIntent.getActivity(this, 182, buildMainActivityIntent(182), PendingIntent.FLAG_UPDATE_CURRENT)
                notifyView.setOnClickPendingIntent(R.id.drop_out, dropOutPendingIntent)
            } else {
                notifyView.setImageViewResource(R.id.drop_out, R.drawable.icon_notify_off)
                val dropOutPendingIntent =PendingIntent.getActivity(this, 181, buildMainActivityIntent(181), PendingIntent.FLAG_UPDATE_CURRENT)
                notifyView.setOnClickPendingIntent(R.id.drop_out, dropOutPendingIntent)
            }
            // The translation shortcut always uses code 178, and the small icon reuses the body's
            // intent with code 177.
            val wordArtPendingIntent =PendingIntent.getActivity(this, 178, buildMainActivityIntent(178), PendingIntent.FLAG_UPDATE_CURRENT)
            notifyView.setOnClickPendingIntent(R.id.go_translation, wordArtPendingIntent)
            notifyView.setOnClickPendingIntent(R.id.small_icon,contentIntent)
            // Plain assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT
            val notificationManager =
                getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager

            // From Android O a notification shows only on an existing channel, so the channel is
            // created before notify. Creating it again with the same ID does not add a second
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(DEFAULT_CHANNEL_ID,  getString(R.string.text_toolbar_quick), importance)
                channel.enableVibration(false)
                channel.enableLights(false)
                channel.setSound(null,null)
                channel.setVibrationPattern(longArrayOf(0))
                notificationManager.createNotificationChannel(channel)
            }

            //发送默认通知
            notificationManager.notify(NOTIFICATION_ID, notification)
        }catch (e:Exception){
            // Any failure while building or posting is only printed. After a refresh, which
            // cancels first, this leaves no notification at all.
            e.printStackTrace()
        }
    }


    /**
     * The requestCode extra carries the same number as the PendingIntent request code, so the main
     * activity can read from it which control was tapped.
     */
    private fun buildMainActivityIntent(requestCode: Int): Intent {
        val intent = Intent(this, MMainActivity::class.java)
        intent.putExtra("requestCode", requestCode)
        return intent
    }

    /**
     * The receiver is inner so it can call refreshNotification. The broadcast's contents are
     * ignored, and any matching broadcast triggers a full rebuild.
     */
    inner class NoficationStatusChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshNotification()
        }
    }

    companion object {
        /**
         * Shared by notify and cancel, so both always address the same notification.
         */
        val NOTIFICATION_ID = 2561
        val DEFAULT_CHANNEL_ID = "quick"
        val ACTION = "language.translate.text.stylish.artfont.Nofication_StatusChange_ACTION"
    }

}

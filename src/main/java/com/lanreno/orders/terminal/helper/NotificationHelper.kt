/*
 * Sets up notification channels and the ongoing notification that opens the app. The first access
 * to the object runs its initializer, which creates the low-importance default channel and then
 * builds the ongoing notification on that channel. Because of this, ongoingNotification is already
 * built whenever outside code reads it. Other channels, such as the orders channel, are added
 * through createNotificationChannel.
 */
package com.lanreno.orders.terminal.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.util.appContext

object NotificationHelper {
    const val ORDERS_NOTIFICATION_CHANNEL_ID = "orders"
    const val ONGOING_NOTIFICATION_ID = 1094
    const val NEW_ORDERS_NOTIFICATION_ID = 1095
    private const val DEFAULT_CHANNEL_ID = "lanreno"

    /**
     * Only createNotification writes this; the notification is built on the default channel, which
     * the initializer creates first.
     */
    var ongoingNotification: Notification? = null
        private set

    init {
        createDefaultNotificationChannel()

        createNotification()
    }

    private fun createDefaultNotificationChannel() {
        // Notification channels exist only from API 26; on older versions the builder's
        // PRIORITY_MIN sets how quietly the notification appears.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val appName = appContext.packageName
        val channel = NotificationChannel(
            DEFAULT_CHANNEL_ID,
            appName,
            NotificationManager.IMPORTANCE_MIN,
        )
        val notificationManager: NotificationManager? =
            appContext.getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
    }

    private fun createNotification() {
        // The initializer runs only once, so this throws only if the method is called a second
        // time.
        if (ongoingNotification != null) {
            throw IllegalStateException("Notification is already created. This should not happen!")
        }

        val intent = Intent(appContext, MainActivity::class.java)
            .setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)

        // Tapping the notification starts MainActivity in a fresh task and clears whatever task it
        // had, the same way a launcher start does.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)

        val contentIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        ongoingNotification =
            NotificationCompat.Builder(appContext, DEFAULT_CHANNEL_ID)
                .setContentTitle(appContext.getString(R.string.app_ongoing_notification_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(contentIntent)
                .build()
    }

    /**
     * Creates the channel on API 26 and later and does nothing below that; for an existing id, the
     * system updates only the channel's name and description.
     */
    fun createNotificationChannel(
        id: String,
        name: String,
        importance: Int,
        description: String = "",
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val channel = NotificationChannel(id, name, importance)
        channel.description = description

        val notificationManager: NotificationManager? =
            appContext.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.createNotificationChannel(channel)
    }
}

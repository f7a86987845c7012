/*
 * Runs as a foreground service that watches the repository's new-order list and, while it is
 * non-empty and notifications are enabled in Preferences, raises an alert right away and then
 * every 40 seconds. Each change to the list cancels the running repeat before a new one may be
 * scheduled, so only one repeat exists at a time. On API 29 and above the alert is a high-priority
 * notification under one fixed id; below that it opens NotificationActivity when the app is not in
 * front and plays the first ringtone that loads. A stop request, sent through the companion's
 * `stopNewOrderNotification`, arrives in `onStartCommand`, which cancels the repeat and removes
 * the notification.
 */
package com.lanreno.orders.terminal.ui.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.App
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.helper.NotificationHelper
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeHelper
import com.lanreno.orders.terminal.util.appContext
import com.lanreno.orders.terminal.util.orderRepository
import timber.log.Timber
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class NotificationService : LifecycleService() {
    /**
     * One worker thread, so repeated alerts never run at the same time.
     */
    internal val executor = ScheduledThreadPoolExecutor(1)
    /**
     * The single active repeat: replaced by the order observer, and cancelled by the stop action
     * and by `onDestroy`.
     */
    internal var newOrderNotificationFuture: ScheduledFuture<*>? = null

    @Suppress("DEPRECATION")
    private fun notifyNewOrderLegacy() {
        showNewOrdersNotificationDialogLegacy()

        val potentialNotificationSounds = mutableListOf<Uri>()
        potentialNotificationSounds += RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        potentialNotificationSounds += RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION)
        potentialNotificationSounds += RingtoneManager.getValidRingtoneUri(this)

        // Candidates are tried in list order, and a `getRingtone` call that throws counts as null,
        // so the next URI is tried; only if all three fail is the failure logged and reported.
        val ringtone = potentialNotificationSounds.firstNotNullOfOrNull {
            try {
                RingtoneManager.getRingtone(this, it)
            }
            catch (ignore : Exception) {
                null
            }
        }
        when {
            ringtone != null -> ringtone.play()
            else -> {
                Timber.w("Missing available ringtone media")
                Bugsnag.notify(NullPointerException("Device doesn't have any available notification sounds"))
            }
        }
    }

    internal fun notifyNewOrders(orderCount: Int) {
        // Below API 29 the dialog-and-ringtone path replaces the notification entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return notifyNewOrderLegacy()

        val channelName = getString(R.string.notification_channel_orders_name)
        val channelDescription = getString(R.string.notification_channel_orders_description)
        NotificationHelper.createNotificationChannel(
            NotificationHelper.ORDERS_NOTIFICATION_CHANNEL_ID,
            channelName,
            NotificationManager.IMPORTANCE_MAX,
            channelDescription
        )

        val notificationMessage = resources.getQuantityString(
            R.plurals.new_orders_notification_message,
            orderCount,
            orderCount
        )

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across repeats;
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        val pendingActivityIntent =
            PendingIntent.getActivity(this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notificationBuilder = NotificationCompat.Builder(this, NotificationHelper.ORDERS_NOTIFICATION_CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_notification)
            setContentTitle(getString(R.string.new_orders_notification_title))
            setContentText(notificationMessage)
            priority = NotificationCompat.PRIORITY_MAX
            setCategory(NotificationCompat.CATEGORY_ALARM)
            setContentIntent(pendingActivityIntent)
            setAutoCancel(true)
        }

        // The fixed id makes each repeat replace the previous notification instead of stacking.
        // The stop action cancels this same id.
        NotificationManagerCompat.from(this).notify(NotificationHelper.NEW_ORDERS_NOTIFICATION_ID, notificationBuilder.build())
    }

    private fun showNewOrdersNotificationDialogLegacy() {
        if(!App.instance.isAppInFront) {
            val intent = Intent(this, NotificationActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ a service started with startForegroundService must call startForeground
            // soon or the system stops the app. Its id is kept distinct from the new-orders
            // notification's.
            startForeground(NotificationHelper.ONGOING_NOTIFICATION_ID, NotificationHelper.ongoingNotification)
        }

        // Stops after `startForeground` has already run, and no observer is registered, so no
        // alerts are scheduled.
        if (EndOfLifeHelper.isEndOfLife()) {
            stopSelf()
        }
        else {
            orderRepository.loadNewOrders().observe(this) { orders ->
                newOrderNotificationFuture?.cancel(true)
                if (!orders.isNullOrEmpty() && Preferences.showNotification) {
                    // The order list is captured when scheduled: with 3 orders, alerts say 3 at 0
                    // s, 40 s, 80 s and onward until the list changes again.
                    newOrderNotificationFuture = executor.scheduleAtFixedRate({
                        notifyNewOrders(orders.size)
                    }, 0, DELAY_NEW_ORDER_NOTIFICATION_SECONDS, TimeUnit.SECONDS)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        newOrderNotificationFuture?.cancel(true)
        executor.shutdownNow()
        executor.purge()
    }

    /**
     * Handles both the plain start and stop requests. A null intent, or any other action, does
     * nothing beyond the base call.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        when (intent?.action) {
            ACTION_STOP_NEW_ORDER_NOTIFICATION -> {
                newOrderNotificationFuture?.cancel(true)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)?.cancel(
                        NotificationHelper.NEW_ORDERS_NOTIFICATION_ID
                    )
                }
            }
        }

        // Asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    companion object {
        private const val ACTION_STOP_NEW_ORDER_NOTIFICATION = "action.STOP_NEW_ORDER_NOTIFICATION"
        private const val DELAY_NEW_ORDER_NOTIFICATION_SECONDS = 40L

        /**
         * Uses startForegroundService, which on API 26+ depends on `onCreate` calling
         * `startForeground` promptly.
         */
        fun start() {
            val intent = Intent(appContext, NotificationService::class.java)
            ContextCompat.startForegroundService(appContext, intent)
        }

        /**
         * The stop request is delivered as a start command carrying the stop action.
         */
        fun stopNewOrderNotification() {
            val intent = Intent(appContext, NotificationService::class.java)
            intent.action = ACTION_STOP_NEW_ORDER_NOTIFICATION
            ContextCompat.startForegroundService(appContext, intent)
        }
    }
}

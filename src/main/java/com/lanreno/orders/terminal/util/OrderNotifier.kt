package com.lanreno.orders.terminal.util

import android.os.Parcel
import android.os.Parcelable
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.data.obj.OrderNotification
import com.lanreno.orders.terminal.obj.ApiErrorException
import kotlinx.android.parcel.Parcelize
import org.midefen.either.Either
import java.io.IOException

object OrderNotifier {
    /**
     * Result of an order notification call.
     */
    sealed class NotificationStatus : Parcelable {
        @Parcelize
        data class ConnectionError(val cause: IOException) : NotificationStatus()

        @Parcelize
        data class ApiError(val cause: ApiErrorException) : NotificationStatus()

        @Parcelize
        data class OtherError(val cause: Throwable) : NotificationStatus()

        @Parcelize
        object Success : NotificationStatus()
    }

    private fun notifyOrderInner(order: CompleteOrder, newStatus: OrderStatus, message: String = "", extendedMessage: String = ""): NotificationStatus {
        // ACKNOWLEDGED is never sent to the server; it reports Success without any request.
        return if (newStatus == OrderStatus.ACKNOWLEDGED){
            NotificationStatus.Success
        } else {
            // A blank message becomes the default no-reason text for DENIED or CANCELLED only; any
            // other status then sends an empty message.
            val n = OrderNotification(order.order.id, newStatus,
                    completionTime = when (newStatus) {
                        // Only CONFIRMED carries a completion time, taken from extendedMessage;
                        // every other status sends an empty string.
                        OrderStatus.CONFIRMED -> extendedMessage
                        else -> null
                    } ?: "",
                    notificationMessage = (message.takeIf { it.isNotBlank() }
                            ?: appContext.getString(R.string.order_cancellation_denial_no_reason)
                                    .takeIf { newStatus == OrderStatus.DENIED || newStatus == OrderStatus.CANCELLED }
                            ) ?: "")

            val orderJSON = json.stringify(OrderNotification.serializer(), n)
            val notificationBody = orderJSON.jsonBody()
            patch(Urls.notifyOrder, notificationBody).toNotificationStatus()
        }
    }

    /**
     * Converts the failure held by an [Either], if any, into a notification status.
     *
     * @receiver The [Either] instance to unpack; no failure means success
     * @return The notification status for the order notification call
     * @see [Either]
     */
    private fun Either<Throwable, *>.toNotificationStatus(): NotificationStatus =
            this.component1()?.let {
                when (it) {
                    is IOException -> NotificationStatus.ConnectionError(it)
                    is ApiErrorException -> {
                        // Only API errors are reported to Bugsnag; connection and other failures
                        // are just returned as statuses.
                        Bugsnag.notify(it)
                        NotificationStatus.ApiError(it)
                    }
                    else -> NotificationStatus.OtherError(it)
                }
            } ?: NotificationStatus.Success


    /**
     * With the empty defaults no completion time is sent, and DENIED or CANCELLED fall back to the
     * default reason text.
     */
    fun notifyOrder(order: CompleteOrder, newStatus: OrderStatus, message: String = "", extendedMessage: String = "") = notifyOrderInner(order, newStatus, message, extendedMessage)

    /**
     * Notifies the server of the current status of each of the given orders.
     *
     * @param orders The orders to notify about
     * @return The order notification statuses for the [orders]
     * @see [CompleteOrder]
     * @see [NotificationStatus]
     */
    fun notifyOrders(orders: List<CompleteOrder>): List<NotificationStatus> = orders.map { notifyOrderInner(it, it.order.status) }
}

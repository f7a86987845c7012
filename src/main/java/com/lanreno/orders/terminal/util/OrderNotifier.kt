/*
 * Reports order status changes to the server and turns each outcome into a parcelable
 * NotificationStatus. Both notifyOrder and notifyOrders go through notifyOrderInner, which builds
 * an OrderNotification, encodes it as JSON and passes it to patch with Urls.notifyOrder. The
 * Either that comes back is then mapped: no failure gives Success, an IOException gives
 * ConnectionError, an ApiErrorException gives ApiError and is also sent to Bugsnag, and any other
 * Throwable gives OtherError. An ACKNOWLEDGED status returns Success without any call being made.
 * Each status variant writes its cause to a Parcel as a Serializable and reads it back through its
 * own Creator.
 */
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
        // Parcelable members are written by hand, as the parcelize plugin does not run in this build.
        // The causes travel as Serializable.
        @Parcelize
        data class ConnectionError(val cause: IOException) : NotificationStatus() {
            /**
             * Only the cause is written, so createFromParcel reads exactly one value back; a field
             * added to this class must be written and read in the same order.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeSerializable(cause)
            }

            override fun describeContents(): Int = 0

            /**
             * The value read back is cast to IOException, so a parcel holding anything else fails
             * here with a ClassCastException.
             */
            class Creator : Parcelable.Creator<ConnectionError> {
                override fun createFromParcel(parcel: Parcel): ConnectionError {
                    return ConnectionError(parcel.readSerializable() as IOException)
                }

                override fun newArray(size: Int): Array<ConnectionError?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ConnectionError> = Creator()
            }
        }

        @Parcelize
        data class ApiError(val cause: ApiErrorException) : NotificationStatus() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeSerializable(cause)
            }

            override fun describeContents(): Int = 0

            class Creator : Parcelable.Creator<ApiError> {
                override fun createFromParcel(parcel: Parcel): ApiError {
                    // The cast needs the stored cause to deserialize as an ApiErrorException.
                    return ApiError(parcel.readSerializable() as ApiErrorException)
                }

                override fun newArray(size: Int): Array<ApiError?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ApiError> = Creator()
            }
        }

        @Parcelize
        data class OtherError(val cause: Throwable) : NotificationStatus() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeSerializable(cause)
            }

            override fun describeContents(): Int = 0

            class Creator : Parcelable.Creator<OtherError> {
                override fun createFromParcel(parcel: Parcel): OtherError {
                    return OtherError(parcel.readSerializable() as Throwable)
                }

                override fun newArray(size: Int): Array<OtherError?> {
                    return arrayOfNulls(size)
                }
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<OtherError> = Creator()
            }
        }

        /**
         * Success has no state, so writeToParcel writes nothing and createFromParcel reads
         * nothing.
         */
        @Parcelize
        object Success : NotificationStatus() {
            override fun writeToParcel(parcel: Parcel, flags: Int) {}

            override fun describeContents(): Int = 0

            class Creator : Parcelable.Creator<Success> {
                // The one instance is returned, so equality with Success holds after a round trip.
                override fun createFromParcel(parcel: Parcel): Success = Success

                override fun newArray(size: Int): Array<Success?> {
                    return arrayOfNulls(size)
                }
            }

            @JvmField
            val CREATOR: Parcelable.Creator<Success> = Creator()
        }
    }

    /**
     * The message and extendedMessage defaults are empty strings, so callers such as notifyOrders
     * that pass only a status still get the fallback rules below.
     */
    private fun notifyOrderInner(order: CompleteOrder, newStatus: OrderStatus, message: String = "", extendedMessage: String = ""): NotificationStatus {
        return if (newStatus == OrderStatus.ACKNOWLEDGED){
            NotificationStatus.Success
        } else {
            // extendedMessage is sent only for CONFIRMED and is empty otherwise. A message that is
            // not blank is sent unchanged. A blank message becomes the no-reason string resource
            // for DENIED or CANCELLED and stays empty for any other status. For example, DENIED
            // with "  " sends the resource text, while CONFIRMED with "" sends "".
            val notification = OrderNotification(order.order.id, newStatus,
                    extendedMessage = when (newStatus) {
                        OrderStatus.CONFIRMED -> extendedMessage
                        else -> null
                    } ?: "",
                    message = (message.takeIf { it.isNotBlank() }
                            ?: appContext.getString(R.string.order_cancellation_denial_no_reason)
                                    .takeIf { newStatus == OrderStatus.DENIED || newStatus == OrderStatus.CANCELLED }
                            ) ?: "")

            val orderJSON = json.encodeToString(OrderNotification.serializer(), notification)
            val notificationBody = jsonBody(orderJSON)
            // patch returns an Either whose failure side decides the status, so errors come back
            // as values instead of being thrown to the caller.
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
                // IOException is checked first, so a cause that is both an IOException and an
                // ApiErrorException is reported as a ConnectionError and is not sent to Bugsnag.
                when (it) {
                    is IOException -> NotificationStatus.ConnectionError(it)
                    is ApiErrorException -> {
                        // Only API errors are reported to Bugsnag; connection errors and other
                        // failures are returned without being reported.
                        Bugsnag.notify(it)
                        NotificationStatus.ApiError(it)
                    }
                    else -> NotificationStatus.OtherError(it)
                }
            } ?: NotificationStatus.Success


    /**
     * A public wrapper with the same defaults, letting callers pass an explicit status along with
     * optional text.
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

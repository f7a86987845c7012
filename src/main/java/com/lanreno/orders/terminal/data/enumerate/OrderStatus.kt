/*
 * Models an order's lifecycle as numbered states and supplies the labels for the order buttons.
 * Grouping properties classify states, the two action-text members pick button labels, and next
 * gives the state a positive or negative action leads to, depending on order type. Closed states
 * yield null from all three.
 */
package com.lanreno.orders.terminal.data.enumerate

import androidx.annotation.StringRes
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.NoSuchElementException

@Serializable
enum class OrderStatus(override val id: Int, val nameRes: Int) : IntEnum {
    @SerialName(value = "new") NEW(id = 0, nameRes = R.string.order_status_new),
    /**
     * Reuses NEW's label, so both unprocessed states display the same text.
     */
    @SerialName(value = "acknowledged") ACKNOWLEDGED(id = 5, nameRes = R.string.order_status_new),
    @SerialName(value = "confirmed") CONFIRMED(id = 10, nameRes = R.string.order_status_confirmed),
    @SerialName(value = "ready_to_pickup") READY_TO_PICKUP(id = 20, nameRes = R.string.order_status_ready_to_pick_up),
    @SerialName(value = "ready_for_delivery") READY_FOR_DELIVERY(id = 25, nameRes = R.string.order_status_ready_for_delivery),
    @SerialName(value = "on_delivery") ON_DELIVERY(id = 30, nameRes = R.string.order_status_on_delivery),
    @SerialName(value = "done") DONE(id = 50, nameRes = R.string.order_status_done),
    @SerialName(value = "denied") DENIED(id = 100, nameRes = R.string.order_status_denied),
    @SerialName(value = "cancelled") CANCELLED(id = 110, nameRes = R.string.order_status_canceled);

    /**
     * Through isReady this also covers ON_DELIVERY; unprocessed and closed states give false.
     */
    val isInProgress: Boolean
        get() = this == CONFIRMED || isReady

    val isNotProcessed: Boolean
        get() = this == NEW || this == ACKNOWLEDGED

    val isReady: Boolean
        get() = this == READY_TO_PICKUP || this == READY_FOR_DELIVERY || this == ON_DELIVERY

    val isClosed: Boolean
        get() = this == DONE || this == DENIED || this == CANCELLED

    /**
     * Deny label before confirmation, cancel label afterwards, and null for closed states, where
     * next also returns null.
     */
    val negativeActionTextRes: Int?
        @StringRes get() = when (this) {
            NEW, ACKNOWLEDGED -> R.string.delivery_request_item_button_deny
            CONFIRMED, READY_TO_PICKUP, READY_FOR_DELIVERY, ON_DELIVERY -> R.string.delivery_request_item_button_cancel
            DONE, DENIED, CANCELLED -> null
        }

    @StringRes
    fun getPositiveActionTextRes(orderType: OrderType): Int? = when (this) {
        NEW, ACKNOWLEDGED -> R.string.delivery_request_item_button_confirm
        CONFIRMED -> when (orderType) {
            OrderType.PICKUP -> R.string.delivery_request_item_button_ready_for_customer
            OrderType.DELIVERY -> R.string.delivery_request_item_button_ready_for_courier
            OrderType.EAT_IN -> R.string.delivery_request_item_button_eat_in_served
        }
        READY_TO_PICKUP -> R.string.delivery_request_item_button_picked_up_customer
        READY_FOR_DELIVERY -> R.string.delivery_request_item_button_picked_up_courier
        ON_DELIVERY -> R.string.delivery_request_item_button_delivered
        DONE, DENIED, CANCELLED -> null
    }

    /**
     * NEW moves to ACKNOWLEDGED whatever positive is. For example, ACKNOWLEDGED with positive
     * false gives DENIED, while later open states go to CANCELLED.
     */
    fun next(positive: Boolean, orderType: OrderType): OrderStatus? = when (this) {
        NEW -> ACKNOWLEDGED
        ACKNOWLEDGED -> if (positive) CONFIRMED else DENIED
        CONFIRMED -> if (positive) {
            when (orderType) {
                OrderType.PICKUP -> READY_TO_PICKUP
                OrderType.EAT_IN -> DONE
                OrderType.DELIVERY -> READY_FOR_DELIVERY
            }
        } else {
            CANCELLED
        }
        READY_TO_PICKUP -> if (positive) DONE else CANCELLED
        READY_FOR_DELIVERY -> if (positive) ON_DELIVERY else CANCELLED
        ON_DELIVERY -> if (positive) DONE else CANCELLED
        DONE, DENIED, CANCELLED -> null
    }

    companion object {
        /**
         * Repeats the constructor ids, so a new or renumbered state must be added here too; any
         * other id, such as 15, throws.
         */
        fun from(id: Int) = when (id) {
            0 -> NEW
            5 -> ACKNOWLEDGED
            10 -> CONFIRMED
            20 -> READY_TO_PICKUP
            25 -> READY_FOR_DELIVERY
            30 -> ON_DELIVERY
            50 -> DONE
            100 -> DENIED
            110 -> CANCELLED
            else -> throw NoSuchElementException("Unknown OrderStatus id: $id.")
        }
    }
}

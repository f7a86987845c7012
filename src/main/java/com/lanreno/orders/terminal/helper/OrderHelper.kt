/*
 * Sends an order to the delivery activity as JSON and remembers the IDs of sent orders. The IDs
 * are held in memory for the life of the process. An order is not sent twice until a failure is
 * reported through notifyOrderCreateFailed.
 */
package com.lanreno.orders.terminal.helper

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.data.obj.OrderDeliveryRequest
import com.lanreno.orders.terminal.util.REQUEST_CREATE_ORDER_IN_LANRENO
import com.lanreno.orders.terminal.util.deliveryIntent
import com.lanreno.orders.terminal.util.json
import timber.log.Timber

object OrderHelper {
    private val sentOrders = mutableSetOf<String>()

    /**
     * Returns false without sending if the ID is already marked. The ID is marked before the
     * activity starts, so a second call made before the result arrives is also refused.
     */
    fun createOrderInPos(
        order: CompleteOrder,
        activity: AppCompatActivity? = null,
        fragment: Fragment? = null,
    ): Boolean {
        if (order.order.id in sentOrders) {
            Timber.d("Order already sent")
            return false
        }

        val encoded =
            OrderDeliveryRequest.from(order).let { orderDeliveryRequest ->
                json.encodeToJsonElement(
                    OrderDeliveryRequest.serializer(),
                    orderDeliveryRequest,
                ).toString()
            }
        sentOrders.add(order.order.id)

        if (activity != null) {
            // The result returns with REQUEST_CREATE_ORDER_IN_LANRENO. When both hosts are given,
            // the activity wins.
            activity.startActivityForResult(deliveryIntent.putExtra("data", encoded), REQUEST_CREATE_ORDER_IN_LANRENO)
        } else if (fragment != null) {
            fragment.startActivityForResult(deliveryIntent.putExtra("data", encoded), REQUEST_CREATE_ORDER_IN_LANRENO)
        }
        return true
    }

    /**
     * Unmarks the order so that the next createOrderInPos call sends it again.
     */
    fun notifyOrderCreateFailed(orderId: String) {
        sentOrders.remove(orderId)
    }
}

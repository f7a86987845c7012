/*
 * Exposes orders whose status is confirmed, ready for pickup, ready for delivery or on delivery,
 * as LiveData requested from the repository once, when the view model is created.
 */
package com.lanreno.orders.terminal.ui.confirmed

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.OrderListItem
import com.lanreno.orders.terminal.util.orderRepository

class ConfirmedOrdersViewModel : ViewModel() {

    val requestList: LiveData<List<OrderListItem>> = orderRepository.loadOrderListItemsWithStatus(listOf(
            OrderStatus.CONFIRMED,
            OrderStatus.READY_TO_PICKUP,
            OrderStatus.READY_FOR_DELIVERY,
            OrderStatus.ON_DELIVERY))
}

/*
 * Loads the NEW and ACKNOWLEDGED orders as LiveData. On request, it marks the NEW ones
 * ACKNOWLEDGED on a background thread, saves each one and hands them to OrderNotifier.
 */
package com.lanreno.orders.terminal.ui.neworders

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.OrderListItem
import com.lanreno.orders.terminal.util.OrderNotifier
import com.lanreno.orders.terminal.util.orderRepository
import kotlin.concurrent.thread

class NewOrdersViewModel : ViewModel() {

	val requestList: LiveData<List<OrderListItem>> = orderRepository.loadOrderListItemsWithStatus(listOf(OrderStatus.NEW, OrderStatus.ACKNOWLEDGED))
	var firstOrderLoad = true

	fun acknowledgeNewOrders()
	{
		thread {
			// Uses whichever list is current; if there is no value yet, OrderNotifier gets an
			// empty list.
			val list = requestList.value?.filter { it.order?.order?.status == OrderStatus.NEW }
			list?.forEach {
				it.order?.order?.status = OrderStatus.ACKNOWLEDGED
				it.order?.save()
			}

			OrderNotifier.notifyOrders(list?.mapNotNull { it.order } ?: listOf())
		}
	}
}

/*
 * Keeps the closed-order status filter in SavedStateHandle as an array of status ids and turns it
 * into a live order query. A call to applyFilter updates the handle's live data, which maps the
 * ids back to statuses and switches the DAO query to the new list.
 */
package com.lanreno.orders.terminal.ui.closed

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.util.orderDao

class ClosedOrdersViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    private val filterLiveData: LiveData<List<OrderStatus>>
    val closedOrders: LiveData<List<CompleteOrder>>

    init {
        // A new instance starts with all closed statuses selected; a filter restored into the
        // handle stays.
        if (!savedStateHandle.contains(STATE_FILTER)) {
            savedStateHandle.set(STATE_FILTER, allStatuses.map { it.id }.toTypedArray())
        }

        // A null array falls back to all statuses, while ids for DONE and DENIED give two
        // statuses, so CANCELLED orders drop out of the query.
        filterLiveData = savedStateHandle.getLiveData<Array<Int>?>(STATE_FILTER).map { ids ->
            ids?.map { OrderStatus.from(it) } ?: allStatuses
        }

        closedOrders = filterLiveData.switchMap { statuses ->
            orderDao.loadWithStatusOrderedByPickup(statuses ?: allStatuses)
        }
    }

    fun applyFilter(statuses: List<OrderStatus>) {
        savedStateHandle.set(STATE_FILTER, statuses.map { it.id }.toTypedArray())
    }

    /**
     * Reads the handle directly instead of the live data, with the same null fallback as
     * filterLiveData.
     */
    val filter: List<OrderStatus>
        get() = savedStateHandle.get<Array<Int>?>(STATE_FILTER)?.map { OrderStatus.from(it) } ?: allStatuses

    companion object {
        private const val STATE_FILTER = "filter"

        val allStatuses = listOf(OrderStatus.DONE, OrderStatus.DENIED, OrderStatus.CANCELLED)
    }
}

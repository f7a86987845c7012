package com.lanreno.orders.terminal.helper

import com.lanreno.orders.terminal.awaitValue
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.KeepAppState
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.ui.neworders.NewOrdersViewModel
import com.lanreno.orders.terminal.util.orderDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MockHelperTest {
    @get:Rule
    val appState: TestRule = KeepAppState()

    /** The menu's mock order, saved as MainActivity.createNewMockOrder saves it, is in the New list's data. */
    @Test
    fun mockOrderIsSavedAndListedAsNew() {
        val (order, items) = MockHelper.createMockOrder()
        inBackground {
            orderDao.insert(order)
            orderDao.insert(*items.toTypedArray())
        }

        val listed = NewOrdersViewModel().requestList.awaitValue().mapNotNull { it.order }.single()

        assertEquals(OrderStatus.NEW, listed.order.status)
        assertEquals(order, listed.order)
        assertEquals(items, listed.orderItems)
        assertTrue(listed.orderItems.size in 1..2)
        assertEquals(listed.orderItems.sumOf { it.price }, listed.order.totalPrice)
        // A pickup order gets a pickup time (else the New list drops it); only a delivery has an address.
        assertNotNull(listed.order.pickup)
        assertEquals(order.type == OrderType.DELIVERY, listed.order.deliveryAddress != null)
    }
}

/*
 * Checks how the order repository turns stored orders into the New list's rows, with section
 * titles and orders interleaved and grouped by type and, for pickups, by pickup minute. Orders are
 * saved into the shared database, which KeepAppState clears around the test, and the LiveData
 * result is drained with awaitValue.
 */
package com.lanreno.orders.terminal.data.repository

import com.lanreno.orders.terminal.awaitValue
import com.lanreno.orders.terminal.completeOrder
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.KeepAppState
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.util.orderRepository
import java.util.Calendar
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderRepositoryTest {
    @get:Rule
    val appState: TestRule = KeepAppState()

    /** The New list's sections: one title per type run, pickups per minute, a pickup without time dropped. */
    @Test
    fun listItemsAreGroupedByTypeAndPickupMinute() {
        // The seconds field is 5, so p2 at +45 s still falls within 12:00 and shares a section
        // with p1, while p3 at +30 min opens 12:30.
        val noon = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 12, 0, 5) }.timeInMillis
        inBackground {
            completeOrder("e", OrderType.EAT_IN, Date(noon)).save()
            completeOrder("d1", OrderType.DELIVERY, Date(noon)).save()
            completeOrder("d2", OrderType.DELIVERY, Date(noon + 60_000)).save()
            completeOrder("p1", OrderType.PICKUP, Date(noon)).save()
            completeOrder("p2", OrderType.PICKUP, Date(noon + 45_000), OrderStatus.ACKNOWLEDGED).save()
            completeOrder("p3", OrderType.PICKUP, Date(noon + 30 * 60_000)).save()
            completeOrder("no-time", OrderType.PICKUP, null).save()
        }

        val items = orderRepository.loadOrderListItemsWithStatus(listOf(OrderStatus.NEW, OrderStatus.ACKNOWLEDGED)).awaitValue()

        // Each order row becomes its id, and each title becomes its type, its hour:minute when it
        // has a time, and isFirst, which gives a list of strings to compare.
        val described = items.map { item ->
            item.order?.order?.id ?: item.sectionTitle!!.let {
                "${it.type}${it.time?.let { t -> " ${t[Calendar.HOUR_OF_DAY]}:${t[Calendar.MINUTE]}" } ?: ""} first=${it.isFirst}"
            }
        }
        assertEquals(
            listOf(
                "EAT_IN first=false", "e",
                "DELIVERY first=false", "d1", "d2",
                "PICKUP 12:0 first=true", "p1", "p2",
                "PICKUP 12:30 first=false", "p3",
            ),
            described,
        )
    }
}

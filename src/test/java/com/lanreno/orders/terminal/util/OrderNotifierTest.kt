/*
 * Calls OrderNotifier.notifyOrder for three statuses off the main thread while OkHttpLog records
 * HTTP traffic. CONFIRMED and DENIED come back as OtherError wrapping an IllegalStateException
 * with a fixed message, and ACKNOWLEDGED comes back as Success.
 */
package com.lanreno.orders.terminal.util

import com.lanreno.orders.terminal.OkHttpLog
import com.lanreno.orders.terminal.completeOrder
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.util.OrderNotifier.NotificationStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderNotifierTest {

    /** A status change reported to the API ends today in OtherError("End of life reached."), without a request. */
    @Test
    fun statusNotificationEndsAtEndOfLife() {
        val okHttpLog = OkHttpLog()
        val order = completeOrder("o1", OrderType.PICKUP, null)

        // inBackground runs the call off the main thread and returns its NotificationStatus, which
        // the assertions below compare.
        val confirmed = inBackground { OrderNotifier.notifyOrder(order, OrderStatus.CONFIRMED, extendedMessage = "15 min") }
        val denied = inBackground { OrderNotifier.notifyOrder(order, OrderStatus.DENIED) }
        // ACKNOWLEDGED is never sent: it succeeds at once.
        val acknowledged = inBackground { OrderNotifier.notifyOrder(order, OrderStatus.ACKNOWLEDGED) }

        listOf(confirmed, denied).forEach {
            assertTrue(it is NotificationStatus.OtherError)
            val cause = (it as NotificationStatus.OtherError).cause
            assertEquals(IllegalStateException::class.java to "End of life reached.", cause.javaClass to cause.message)
        }
        assertEquals(NotificationStatus.Success, acknowledged)
        // The log is opened before the three calls, so an empty line list shows that none of them
        // made a request through OkHttp.
        assertEquals(emptyList<String>(), okHttpLog.lines)
        okHttpLog.close()
    }
}

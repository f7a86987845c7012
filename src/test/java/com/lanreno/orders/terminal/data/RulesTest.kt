/*
 * Pins the data layer's plain rules without a database: how an order status advances, which flags
 * a status carries, how ISO 8601 dates survive use from several threads, what the Room type
 * converters store, and how a queue payload becomes a CompleteOrder. Each test calls the
 * production code directly and compares it with fixed expected values. A changed status flow,
 * column format or payload default therefore fails here.
 */
package com.lanreno.orders.terminal.data

import com.lanreno.orders.terminal.data.converter.BigDecimalTypeConverter
import com.lanreno.orders.terminal.data.converter.IntEnumTypeConverter
import com.lanreno.orders.terminal.data.converter.StringEnumTypeConverter
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OnlinePaymentStatus
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.enumerate.OrderStatus.*
import com.lanreno.orders.terminal.data.obj.OrderDto
import com.lanreno.orders.terminal.data.serializer.DateIso8601Serializer
import com.lanreno.orders.terminal.util.json
import java.math.BigDecimal
import java.util.Collections
import java.util.Date
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /** The positive and negative actions' next status for each type. */
    @Test
    fun orderStatusNext() {
        // Each pair holds next(positive, type) and the expected status, where true is the positive
        // action. The CONFIRMED rows show that the type decides where a confirmed order goes, and
        // DONE has no next step, so it gives null.
        val pairs = listOf(
            NEW.next(true, OrderType.PICKUP) to ACKNOWLEDGED,
            ACKNOWLEDGED.next(true, OrderType.PICKUP) to CONFIRMED,
            ACKNOWLEDGED.next(false, OrderType.PICKUP) to DENIED,
            CONFIRMED.next(true, OrderType.PICKUP) to READY_TO_PICKUP,
            CONFIRMED.next(true, OrderType.DELIVERY) to READY_FOR_DELIVERY,
            CONFIRMED.next(true, OrderType.EAT_IN) to DONE,
            CONFIRMED.next(false, OrderType.EAT_IN) to CANCELLED,
            READY_TO_PICKUP.next(true, OrderType.PICKUP) to DONE,
            READY_FOR_DELIVERY.next(true, OrderType.DELIVERY) to ON_DELIVERY,
            ON_DELIVERY.next(true, OrderType.DELIVERY) to DONE,
            ON_DELIVERY.next(false, OrderType.DELIVERY) to CANCELLED,
            DONE.next(true, OrderType.PICKUP) to null,
        )
        // Pairs are checked one by one, so the first wrong transition stops the test.
        pairs.forEach { (actual, expected) -> assertEquals(expected, actual) }
    }

    /** A delivery order ready for the courier is ready and still in progress. */
    @Test
    fun readyForDeliveryIsReadyAndInProgress() {
        assertTrue(READY_FOR_DELIVERY.isReady)
        assertTrue(READY_FOR_DELIVERY.isInProgress)
    }

    /** Server messages' dates are read and written on several threads at once. */
    @Test
    fun iso8601DatesKeepTheirValueAcrossThreads() {
        val failures = Collections.synchronizedList(mutableListOf<String>())
        (0 until 4).map { n ->
            thread {
                // Each of the four threads uses its own date, 400 days apart (86,400,000 ms per
                // day), so a result carrying another thread's date counts as a failure.
                val date = Date(1_700_000_000_000 + n * 86_400_000L * 400)
                repeat(500) {
                    // runCatching records a parse error as a failed round instead of ending the
                    // thread, because an exception thrown in a thread does not reach the test
                    // through join.
                    val back = runCatching { json.decodeFromString(DateIso8601Serializer, json.encodeToString(DateIso8601Serializer, date)) }
                    if (back.getOrNull() != date) failures += "$date -> $back"
                }
            }
        }.forEach { it.join() }
        // The message shows at most the first three failures, which keeps the report short when
        // many rounds fail.
        assertTrue(failures.take(3).toString(), failures.isEmpty())
    }

    /** What the columns hold — status ids, type/payment ids, plain decimals — and back. */
    @Test
    fun typeConvertersStoreIds() {
        val ints = IntEnumTypeConverter()
        // Every status must survive the int round trip through the converter and through
        // OrderStatus.from, which needs a distinct id for each status.
        assertEquals(OrderStatus.values().toList(), OrderStatus.values().map { ints.toOrderStatus(ints.fromIntEnum(it)) })
        assertEquals(OrderStatus.values().toList(), OrderStatus.values().map { OrderStatus.from(it.id) })
        val strings = StringEnumTypeConverter()
        // OrderType is stored as these exact strings, in declaration order, with the camel-case
        // eatIn.
        assertEquals(listOf("pickup", "delivery", "eatIn"), OrderType.values().map { strings.fromStringEnum(it) })
        assertEquals(OrderType.EAT_IN, strings.toOrderType("eatIn"))
        assertEquals(OnlinePaymentStatus.CAPTURED, strings.toOnlinePaymentStatus("captured"))
        // 1E+3 is written in plain notation as 1000, so stored decimals carry no exponent.
        assertEquals("1000", BigDecimalTypeConverter().fromBigDecimal(BigDecimal("1E+3")))
    }

    /** An order payload as the queue delivers it (timestamps as strings, items, table info). */
    @Test
    fun orderDtoIsReadAndTurnedIntoANewCompleteOrder() {
        // The payload has an undeclared "unknown" field, so decoding passes only if json ignores
        // unknown keys.
        val dto = json.decodeFromString(OrderDto.serializer(), """{"id":"o1","restaurantId":"R1","totalPrice":"178.00",
            "type":"pickup","createdTime":"1700000000000","pickupTime":"","status":"done","unknown":1,
            "tableInfo":{"name":"T5","externalId":"t5"},"customer":{"email":"","name":"Jana","phone":"1"},
            "items":[{"id":"i1","name":"Pizza","price":"178.00","amount":"2"}],
            "onlinePayment":true,"onlinePaymentStatus":null,"onlinePaymentPayuId":null,"onlinePaymentProvider":null}""")

        val complete = dto.toCompleteOrder()

        with(complete.order) {
            // The payload says done, yet the new order starts as NEW, so toCompleteOrder sets the
            // status itself.
            assertEquals(OrderStatus.NEW, status)
            assertEquals(BigDecimal("178.00"), totalPrice)
            assertEquals(Date(1_700_000_000_000), created)
            assertEquals(Date(0), pickup) // unreadable timestamp text
            // The tableInfo externalId becomes tableId, and its name becomes tableName.
            assertEquals("t5" to "T5", tableId to tableName)
            // A missing payment status reads as PENDING, a missing provider as "".
            assertEquals(OnlinePaymentStatus.PENDING, onlinePaymentInfo!!.onlinePaymentStatus)
            assertEquals("", onlinePaymentInfo!!.onlinePaymentProvider)
        }
        // The payload's items carry no order id, so each one is stamped with the order's id.
        assertEquals(listOf("o1"), complete.orderItems.map { it.orderId })
        assertEquals(BigDecimal("2"), complete.orderItems.single().amount)
        // Without onlinePayment the order has no payment info at all, not an object filled with
        // defaults.
        assertNull(dto.copy(onlinePayment = false).toCompleteOrder().order.onlinePaymentInfo)
    }
}

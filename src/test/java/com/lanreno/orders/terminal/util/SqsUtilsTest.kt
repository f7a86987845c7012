/*
 * Tests the queue helpers in this package. These are handle with the serializer for the orders
 * table, handleMessage, postAliveIfNeeded and postData. Database work runs through inBackground,
 * and results are read back through orderRepository and messageDao. OkHttpLog records HTTP traffic
 * and is closed after each test, so empty line lists show that no request was made.
 */
package com.lanreno.orders.terminal.util

import android.os.Looper
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.awaitValue
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.KeepAppState
import com.lanreno.orders.terminal.OkHttpLog
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.data.obj.OrderDto
import java.util.Date
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Builds one order payload with a single item whose id is the order id plus "-i". A null
 * paymentStatus is written as a bare JSON null, and any other value is quoted. Prices and times
 * are sent as strings.
 */
private fun orderJson(id: String, onlinePayment: Boolean, paymentStatus: String?) = """{"id":"$id","restaurantId":"R1",
    "totalPrice":"89.00","type":"delivery","createdTime":"1700000000000","pickupTime":"1700003600000",
    "customer":{"email":"","name":"Jana","phone":"1"},"deliveryAddress":{"city":"Brno","street":"Ukázková 1","zip":"600 00"},
    "items":[{"id":"$id-i","name":"Pizza","price":"89.00","amount":"1"}],"onlinePayment":$onlinePayment,
    "onlinePaymentStatus":${paymentStatus?.let { "\"$it\"" }},"onlinePaymentPayuId":null,"onlinePaymentProvider":"payu"}"""

@RunWith(RobolectricTestRunner::class)
class SqsUtilsTest {
    @get:Rule
    val appState: TestRule = KeepAppState()
    private val okHttpLog = OkHttpLog()

    @After
    fun closeLog() = okHttpLog.close()

    /** Order rows of the "orders" table are saved unless an online payment is not captured; messages are saved. */
    @Test
    fun handleSavesOrdersAndMessagesAndDropsUncapturedPayments() {
        inBackground {
            val serializer = getSerializerForTableNameOrThrow<OrderDto>("orders")
            handle(orderJson("plain", false, null), serializer)
            // Online payment that is captured is kept.
            handle(orderJson("paid", true, "captured"), serializer)
            // Online payment that is pending is dropped, and so is an online payment whose status
            // is null on the next line.
            handle(orderJson("pending", true, "pending"), serializer)
            handle(orderJson("no-status", true, null), serializer)
            handleMessage("""{"message":"Hello","id":"m1","created":"2023-05-31T12:00:00+02:00"}""")
        }

        // Saved orders are read back by status NEW, and mapNotNull skips list items that carry no
        // order.
        val saved = orderRepository.loadOrderListItemsWithStatus(OrderStatus.NEW).awaitValue().mapNotNull { it.order }
        // The ids are sorted because the load order is not fixed. Only plain, with no online
        // payment, and paid, captured, survive.
        assertEquals(listOf("paid", "plain"), saved.map { it.order.id }.sorted())
        assertEquals(listOf("plain-i"), saved.first { it.order.id == "plain" }.orderItems.map { it.id })
        // The message's offset timestamp is parsed into a Date and compared by its epoch
        // milliseconds.
        assertEquals(listOf(Message(message = "Hello", id = "m1", created = Date(1_685_527_200_000))), inBackground { messageDao.getAll() })
    }

    /** Today the keep-alive is "sent" without a request: postData answers true, the time stays. */
    @Test
    fun keepAliveSendsNothingAndLeavesTheTimestamp() {
        // With debug messages on, the keep-alive result is shown as a toast that the test can
        // read.
        Preferences.showDebugMessages = true
        // Zero makes the last keep-alive look long past, so one is due.
        Preferences.lastKeepAliveSentMillis = 0

        inBackground { postAliveIfNeeded() }
        // Idling the main looper lets the toast posted from the background call appear.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("KEEP_ALIVE sent. RESULT: true", ShadowToast.getTextOfLatestToast())
        assertEquals(0L, Preferences.lastKeepAliveSentMillis)
        assertEquals(emptyList<String>(), okHttpLog.lines)

        // Within 5 minutes of the last one nothing is attempted at all.
        Preferences.lastKeepAliveSentMillis = System.currentTimeMillis()
        // Clearing earlier toasts makes the null check below mean that nothing was shown this
        // time.
        ShadowToast.reset()
        inBackground { postAliveIfNeeded() }
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getLatestToast())
    }

    /** PostData itself, on any client, returns true and makes no call. */
    @Test
    fun postDataReturnsTrueWithoutACall() {
        var calls = 0
        // The interceptor counts every request the client would send, so zero calls means postData
        // never used the client.
        val client = OkHttpClient.Builder().addInterceptor { calls++; it.proceed(it.request()) }.build()

        // postData is given the keep-alive message and URL and still returns true.
        assertTrue(inBackground { postData(keepAliveMessage, client, queueKeepAliveUrl) })
        assertEquals(0, calls)
    }
}

package com.lanreno.orders.terminal

import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.lanreno.orders.terminal.data.entity.Customer
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderItem
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.DoubleClickHelper
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import com.lanreno.orders.terminal.util.db
import com.lanreno.orders.terminal.util.orderDao
import java.math.BigDecimal
import java.time.Duration
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.concurrent.thread
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

// Helpers shared by the test classes.

/** Room refuses the main thread (the test thread) as the app never builds it with allowMainThreadQueries. */
internal fun <T> inBackground(block: () -> T): T {
    var result: Result<T>? = null
    thread { result = runCatching(block) }.join()
    return result!!.getOrThrow()
}

/** Observes a Room LiveData until its query (run on Room's executor) has delivered a value. */
internal fun <T> LiveData<T>.awaitValue(): T {
    var value: T? = null
    val observer = Observer<T> { value = it }
    observeForever(observer)
    val end = System.currentTimeMillis() + 5_000
    while (value == null && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    removeObserver(observer)
    return value ?: throw AssertionError("no value delivered")
}

/**
 * Singletons' database and Preferences' SharedPreferences are lazy top-level values that outlive each
 * test's App, so rows and settings would carry over into later tests: start empty, leave as found.
 */
internal class KeepAppState : ExternalResource() {
    private var saved = emptyList<Any>()

    override fun before() {
        clearDatabase()
        saved = with(Preferences) { listOf(restaurantId, sqsEnabled, showDebugMessages, lastKeepAliveSentMillis) }
    }

    override fun after() {
        clearDatabase()
        with(Preferences) {
            restaurantId = saved[0] as String
            if (sqsEnabled != saved[1]) sqsEnabled = saved[1] as Boolean
            showDebugMessages = saved[2] as Boolean
            lastKeepAliveSentMillis = saved[3] as Long
        }
    }
}

/**
 * Ends the activities a test leaves open, as the end of a process would. Left open, their lists go
 * on observing the shared database, and a refresh they post as one test ends can run while
 * Robolectric sets up the next, before its ActivityThread exists for the Context calls they make.
 */
internal class EndActivities : ExternalResource() {
    override fun after() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        monitor.getActivitiesInStage(Stage.RESUMED).forEach(instrumentation::callActivityOnPause)
        (monitor.getActivitiesInStage(Stage.PAUSED) + monitor.getActivitiesInStage(Stage.STARTED))
            .forEach(instrumentation::callActivityOnStop)
        (monitor.getActivitiesInStage(Stage.CREATED) + monitor.getActivitiesInStage(Stage.STOPPED))
            .forEach(instrumentation::callActivityOnDestroy)
    }
}

/** The lines the app's OkHttp logging interceptor writes; any request attempt logs "--> METHOD url" first. */
internal class OkHttpLog : Handler() {
    private val logger = Logger.getLogger("okhttp3.OkHttpClient").also { it.addHandler(this) }
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())
    override fun publish(record: LogRecord) { lines += record.message }
    override fun flush() {}
    override fun close() { logger.removeHandler(this) }
}

internal fun completeOrder(id: String, type: OrderType, pickup: Date?, status: OrderStatus = OrderStatus.NEW) =
    CompleteOrder(
        Order(id, "R1", BigDecimal("129.50"), type, Date(1_700_000_000_000), pickup = pickup, status = status,
            customer = Customer("jana@customer.example", "Jana", "+420 1")),
        listOf(OrderItem("$id-item", "Pizza", BigDecimal("129.50"), BigDecimal("1"), "extra", "ext-1").also { it.orderId = id }),
    )

/** The clock step of [settle] for the screens whose tests let the main looper's clock move on. */
internal val twentyMilliseconds: Duration = Duration.ofMillis(20)

/**
 * Runs the main looper until [done] holds, at most 100 rounds 20 ms apart. Without [clockStep] a round
 * runs what is due now; with it a round also moves the looper's clock on by that much.
 */
internal fun settle(clockStep: Duration? = null, done: () -> Boolean = { false }) {
    repeat(100) {
        if (clockStep == null) shadowOf(Looper.getMainLooper()).idle()
        else shadowOf(Looper.getMainLooper()).idleFor(clockStep)
        if (done()) return
        Thread.sleep(20)
    }
}

/** The status the database holds for the order [id], read as the lists read it; [clockStep] as in [settle]. */
internal fun storedStatus(id: String, clockStep: Duration? = null): OrderStatus {
    var orders: List<CompleteOrder>? = null
    val live = orderDao.loadWithStatus(OrderStatus.values().toList())
    val observer = Observer<List<CompleteOrder>> { orders = it }
    live.observeForever(observer)
    settle(clockStep) { orders != null }
    live.removeObserver(observer)
    return orders!!.single { it.order.id == id }.order.status
}

/** A mock order with the given status, type and pickup, saved off the main thread. */
internal fun save(status: OrderStatus, type: OrderType, pickup: Date? = null): CompleteOrder {
    val (order, items) = MockHelper.createMockOrder()
    return CompleteOrder(order.copy(status = status, type = type, pickup = pickup), items)
        .also { inBackground { it.save() } }
}

/** Today at [hour] and, when given, [minute] (else the current minute). */
internal fun today(hour: Int, minute: Int? = null): Date =
    Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); if (minute != null) set(Calendar.MINUTE, minute) }.time

/** The row an order list shows for [order]. */
internal fun row(list: RecyclerView, order: CompleteOrder): View {
    val position = (list.adapter as OrderAdapter).data.indexOfFirst { it.order?.order?.id == order.order.id }
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

internal fun clearDatabase() = inBackground { db.clearAllTables() }

internal fun signIn() {
    Preferences.authCode = "CODE"
    Preferences.sqsEnabled = true
}

internal fun signOut() {
    Preferences.authCode = ""
    Preferences.sqsEnabled = false
}

/** A fresh process has no remembered clicks (the helper is a process-wide object). */
internal fun resetDoubleClickHelper() {
    DoubleClickHelper::class.java.getDeclaredField("clicksCache").apply { isAccessible = true }
        .let { (it.get(DoubleClickHelper) as androidx.collection.LruCache<*, *>).evictAll() }
}

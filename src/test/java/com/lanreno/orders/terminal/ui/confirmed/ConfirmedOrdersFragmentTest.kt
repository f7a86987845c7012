package com.lanreno.orders.terminal.ui.confirmed

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.DoubleClickHelper
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.MainViewModel
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import com.lanreno.orders.terminal.util.db
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp")
class ConfirmedOrdersFragmentTest {

    private fun settle(done: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun save(status: OrderStatus, type: OrderType): CompleteOrder {
        val (order, items) = MockHelper.createMockOrder()
        val pickup = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 23) }.time
        return CompleteOrder(order.copy(status = status, type = type, pickup = pickup), items)
            .also { thread { it.save() }.join() }
    }

    private fun errorShown(): String? = (ShadowDialog.getLatestDialog() as? MaterialDialog)
        ?.takeIf { it.isShowing }?.view?.contentLayout?.findViewById<TextView>(R.id.md_text_message)?.text?.toString()

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var list: RecyclerView

    private fun openConfirmedList(rows: Int) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.confirmedOrders).performClick()
        settle()
        list = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
            .requireView().findViewById(R.id.list)
        settle { list.adapter!!.itemCount == rows && list.childCount == rows }
    }

    private fun row(order: CompleteOrder): View {
        val position = (list.adapter as OrderAdapter).data.indexOfFirst { it.order?.order?.id == order.order.id }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Before
    fun signedIn() {
        thread { db.clearAllTables() }.join()
        Preferences.authCode = "CODE"
        Preferences.sqsEnabled = true
        Preferences.displayItemsPrice = false
        // A fresh process has no remembered clicks (the helper is a process-wide object).
        DoubleClickHelper::class.java.getDeclaredField("clicksCache").apply { isAccessible = true }
            .let { (it.get(DoubleClickHelper) as androidx.collection.LruCache<*, *>).evictAll() }
    }

    @Test
    fun confirmedOrders_positiveRequestsNextStatus_negativeCancelsWithReason() {
        val pickup = save(OrderStatus.CONFIRMED, OrderType.PICKUP)
        val delivery = save(OrderStatus.READY_FOR_DELIVERY, OrderType.DELIVERY)
        save(OrderStatus.DONE, OrderType.PICKUP)
        save(OrderStatus.ACKNOWLEDGED, OrderType.DELIVERY)
        openConfirmedList(rows = 4)
        val mainViewModel = ViewModelProvider(controller.get())[MainViewModel::class.java]

        assertEquals(listOf(null, delivery.order.id, null, pickup.order.id),
            (list.adapter as OrderAdapter).data.map { it.order?.order?.id })
        assertEquals("Picked up by courier", row(delivery).findViewById<TextView>(R.id.positiveAction).text)
        row(pickup).findViewById<TextView>(R.id.positiveAction).apply { assertEquals("Ready for customer", text) }
            .performClick()
        settle { errorShown() != null }
        assertEquals(OrderStatus.READY_TO_PICKUP, mainViewModel.getNewStatus())
        assertEquals(controller.get().getString(R.string.notification_error_dialog_message), errorShown())
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()

        row(delivery).findViewById<TextView>(R.id.negativeAction).apply { assertEquals("Cancel order", text) }.performClick()
        settle()
        val cancelDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(controller.get().getString(R.string.order_cancellation_reason_title),
            cancelDialog.view.titleLayout.findViewById<TextView>(R.id.md_text_title).text.toString())
        cancelDialog.getInputField().setText("Courier ill")
        cancelDialog.getActionButton(WhichButton.POSITIVE).performClick()
        settle { ShadowDialog.getLatestDialog() !== cancelDialog && errorShown() != null }
        assertEquals(OrderStatus.CANCELLED, mainViewModel.getNewStatus())
        assertEquals("Courier ill", mainViewModel.getCancellationMessage())
        assertEquals(controller.get().getString(R.string.cancellation_error_dialog_message), errorShown())
    }

    @Test
    fun itemPrices_followTheSettingOnResume() {
        val order = save(OrderStatus.CONFIRMED, OrderType.DELIVERY)
        openConfirmedList(rows = 2)
        val itemPrice = { row(order).findViewById<RecyclerView>(R.id.items).getChildAt(0).findViewById<View>(R.id.totalPrice) }
        assertEquals(View.GONE, itemPrice().visibility)

        Preferences.displayItemsPrice = true
        controller.pause().resume()
        settle { itemPrice().visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, itemPrice().visibility)
    }
}

package com.lanreno.orders.terminal.ui.neworders

import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.textfield.TextInputLayout
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.DoubleClickHelper
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import com.lanreno.orders.terminal.ui.confirmorder.ConfirmOrderDialogFragment
import com.lanreno.orders.terminal.ui.denialcancellation.OrderDeniedCancelledDialogFragment
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment
import com.lanreno.orders.terminal.util.db
import com.lanreno.orders.terminal.util.orderDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import java.util.Calendar
import java.util.Date
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp")
class NewOrdersFragmentTest {

    private fun settle(done: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun save(status: OrderStatus, type: OrderType, pickup: Date? = null): CompleteOrder {
        val (order, items) = MockHelper.createMockOrder()
        return CompleteOrder(order.copy(status = status, type = type, pickup = pickup), items)
            .also { thread { it.save() }.join() }
    }

    private fun storedStatus(id: String): OrderStatus? {
        var orders: List<CompleteOrder>? = null
        val live = orderDao.loadWithStatus(OrderStatus.values().toList())
        val observer = Observer<List<CompleteOrder>> { orders = it }
        live.observeForever(observer)
        settle { orders != null }
        live.removeObserver(observer)
        return orders!!.single { it.order.id == id }.order.status
    }

    private fun today(hour: Int, minute: Int) =
        Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute) }.time

    private fun latestDialogText(): String {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        return dialog.view.contentLayout.findViewById<TextView>(R.id.md_text_message).text.toString()
    }

    private lateinit var fragment: NewOrdersFragment
    private lateinit var list: RecyclerView

    private fun startMainScreen(rows: Int) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewOrdersFragment
        list = fragment.requireView().findViewById(R.id.list)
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
        Preferences.showNotification = true
        Preferences.attachConfirmationMessage = false
        // A fresh process has no remembered clicks (the helper is a process-wide object).
        DoubleClickHelper::class.java.getDeclaredField("clicksCache").apply { isAccessible = true }
            .let { (it.get(DoubleClickHelper) as androidx.collection.LruCache<*, *>).evictAll() }
    }

    @Test
    fun newOrders_groupedBlinkAcknowledgeAndConfirmAtOnce() {
        val delivery = save(OrderStatus.ACKNOWLEDGED, OrderType.DELIVERY)
        val early = save(OrderStatus.ACKNOWLEDGED, OrderType.PICKUP, today(23, 0))
        val late = save(OrderStatus.NEW, OrderType.PICKUP, today(23, 30))
        save(OrderStatus.CONFIRMED, OrderType.PICKUP, today(23, 0))
        startMainScreen(rows = 6)

        val shown = (0 until list.adapter!!.itemCount).map { position ->
            val item = (list.adapter as OrderAdapter).data[position]
            item.order?.order?.id ?: list.findViewHolderForAdapterPosition(position)!!.itemView.let { title ->
                listOf(R.id.groupTitle, R.id.subgroupTitle).map { title.findViewById<TextView>(it) }
                    .filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
            }
        }
        assertEquals(listOf("Delivery", delivery.order.id, "Pickup today from 23:00", early.order.id,
            "from 23:30", late.order.id), shown)
        // A NEW order present on opening is acknowledged at once, without blinking.
        settle { storedStatus(late.order.id) == OrderStatus.ACKNOWLEDGED }
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(late.order.id))

        // A new arrival blinks the overlay until it is tapped; the tap saves it ACKNOWLEDGED.
        val arrived = save(OrderStatus.NEW, OrderType.DELIVERY)
        val overlay = fragment.requireView().findViewById<View>(R.id.notificationOverlay)
        settle { overlay.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(OrderStatus.NEW, storedStatus(arrived.order.id))
        overlay.performClick()
        settle { storedStatus(arrived.order.id) == OrderStatus.ACKNOWLEDGED }
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(arrived.order.id))

        // Confirm without an attached message goes straight to the status change (today: error).
        settle { list.childCount == 8 }
        row(delivery).findViewById<TextView>(R.id.positiveAction).apply { assertEquals("Confirm", text) }.performClick()
        settle { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.view?.contentLayout?.findViewById<TextView>(R.id.md_text_message) != null }
        assertEquals(fragment.getString(R.string.confirmation_error_dialog_message), latestDialogText())
        assertTrue(fragment.childFragmentManager.fragments.none { it is ConfirmOrderDialogFragment })
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(delivery.order.id))
    }

    @Test
    fun confirmWithMessage_denyWithReason_reportFromPopup() {
        Preferences.attachConfirmationMessage = true
        Preferences.confirmationMessage = "Ready in 20 minutes"
        val order = save(OrderStatus.ACKNOWLEDGED, OrderType.DELIVERY)
        startMainScreen(rows = 2)

        row(order).findViewById<View>(R.id.positiveAction).performClick(); settle()
        val confirm = fragment.childFragmentManager.fragments.filterIsInstance<ConfirmOrderDialogFragment>().single()
        val confirmDialog = confirm.dialog as MaterialDialog
        assertEquals("Ready in 20 minutes",
            confirmDialog.findViewById<TextInputLayout>(R.id.messageInput).editText!!.text.toString())
        confirmDialog.getActionButton(WhichButton.POSITIVE).performClick()
        settle { ShadowDialog.getLatestDialog() !== confirmDialog && (ShadowDialog.getLatestDialog() as MaterialDialog).view.contentLayout.findViewById<TextView>(R.id.md_text_message) != null }
        assertTrue(!confirmDialog.isShowing)
        assertEquals(fragment.getString(R.string.confirmation_error_dialog_message), latestDialogText())
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle()

        row(order).findViewById<TextView>(R.id.negativeAction).apply { assertEquals("Deny", text) }.performClick(); settle()
        val deny = fragment.childFragmentManager.fragments.filterIsInstance<OrderDeniedCancelledDialogFragment>().single()
        val denyDialog = deny.dialog as MaterialDialog
        assertEquals(fragment.getString(R.string.order_denial_reason_title),
            denyDialog.view.titleLayout.findViewById<TextView>(R.id.md_text_title).text.toString())
        denyDialog.getInputField().setText("Out of stock")
        denyDialog.getActionButton(WhichButton.POSITIVE).performClick()
        settle { ShadowDialog.getLatestDialog() !== denyDialog && (ShadowDialog.getLatestDialog() as MaterialDialog).view.contentLayout.findViewById<TextView>(R.id.md_text_message) != null }
        assertEquals(fragment.getString(R.string.denial_error_dialog_message), latestDialogText())
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(order.order.id))

        row(order).findViewById<View>(R.id.popup).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.actionReportCustomer))
        settle()
        assertTrue(fragment.childFragmentManager.fragments.any { it is ReportCustomerDialogFragment })
    }
}

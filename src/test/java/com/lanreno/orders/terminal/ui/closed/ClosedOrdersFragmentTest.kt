package com.lanreno.orders.terminal.ui.closed

import android.os.Looper
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.common.adapter.ClosedOrdersAdapter
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment
import com.lanreno.orders.terminal.util.db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import java.util.Calendar
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp")
class ClosedOrdersFragmentTest {

    private fun settle(done: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun save(status: OrderStatus, hour: Int): CompleteOrder {
        val (order, items) = MockHelper.createMockOrder()
        val pickup = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hour) }.time
        return CompleteOrder(order.copy(status = status, type = OrderType.PICKUP, pickup = pickup), items)
            .also { thread { it.save() }.join() }
    }

    @Test
    fun closedOrders_byPickup_filteredByChips_popupReports() {
        thread { db.clearAllTables() }.join()
        Preferences.authCode = "CODE"
        Preferences.sqsEnabled = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.closedOrders).performClick()
        settle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ClosedOrdersFragment
        val view = fragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.list)
        val shownIds = { (list.adapter as ClosedOrdersAdapter).data.map { it.order.id } }
        // Nothing closed: the empty text and no filter bar.
        assertEquals("No closed orders", view.findViewById<TextView>(R.id.empty).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.filterContainer).visibility)

        val done = save(OrderStatus.DONE, 22)
        val denied = save(OrderStatus.DENIED, 21)
        val cancelled = save(OrderStatus.CANCELLED, 20)
        save(OrderStatus.CONFIRMED, 19)
        settle { shownIds().size == 3 && list.childCount == 3 }
        // Latest pickup first (the query the app runs: ORDER BY pickup DESC).
        assertEquals(listOf(done.order.id, denied.order.id, cancelled.order.id), shownIds())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.filterContainer).visibility)
        assertEquals("Denied", list.getChildAt(1).findViewById<TextView>(R.id.status).text.toString())

        val chips = view.findViewById<RecyclerView>(R.id.statusesList).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) as Chip } }
        assertEquals(listOf("Done", "Denied", "Cancelled"), chips.map { it.text.toString() })
        assertTrue(chips.all { it.isChecked })
        chips[0].performClick()
        chips[2].performClick()
        settle { shownIds().size == 1 }
        assertEquals(listOf(denied.order.id), shownIds())
        chips[2].performClick()
        settle { shownIds().size == 2 }
        assertEquals(listOf(denied.order.id, cancelled.order.id), shownIds())

        settle { list.childCount == 2 }
        list.getChildAt(0).findViewById<View>(R.id.popup).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.actionReportCustomer))
        settle()
        val report = fragment.childFragmentManager.fragments.filterIsInstance<ReportCustomerDialogFragment>().single()
        assertEquals(denied.order.id, report.order.order.id)
    }
}

/*
 * Checks the closed-orders tab of MainActivity. It covers the empty state, the ordering of closed
 * pickup orders, filtering by status chips, and opening the report dialog from a row's popup. The
 * large screen qualifier gives the RecyclerView room to lay out every row as a child view.
 * settle(twentyMilliseconds), with a condition where needed, waits for the adapter and the
 * laid-out rows to catch up after each change.
 */
package com.lanreno.orders.terminal.ui.closed

import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.clearDatabase
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.save
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.today
import com.lanreno.orders.terminal.twentyMilliseconds
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.common.adapter.ClosedOrdersAdapter
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp")
class ClosedOrdersFragmentTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    @Test
    fun closedOrders_byPickup_filteredByChips_popupReports() {
        clearDatabase()
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.closedOrders).performClick()
        settle(twentyMilliseconds)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as ClosedOrdersFragment
        val view = fragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.list)
        // Reads the adapter's data rather than the visible children, so filtering shows up as soon
        // as the adapter updates.
        val shownIds = { (list.adapter as ClosedOrdersAdapter).data.map { it.order.id } }
        // Nothing closed: the empty text and no filter bar.
        assertEquals("No closed orders", view.findViewById<TextView>(R.id.empty).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.empty).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.filterContainer).visibility)

        // Worked case: with arguments 22, 21 and 20 the list reads done, denied, cancelled. The
        // CONFIRMED order is not closed, so three rows are expected.
        val done = save(OrderStatus.DONE, OrderType.PICKUP, today(22))
        val denied = save(OrderStatus.DENIED, OrderType.PICKUP, today(21))
        val cancelled = save(OrderStatus.CANCELLED, OrderType.PICKUP, today(20))
        save(OrderStatus.CONFIRMED, OrderType.PICKUP, today(19))
        // Waits for both three data items and three laid-out children, because later asserts read
        // rows through getChildAt.
        settle(twentyMilliseconds) { shownIds().size == 3 && list.childCount == 3 }
        // Latest pickup first (the query the app runs: ORDER BY pickup DESC).
        assertEquals(listOf(done.order.id, denied.order.id, cancelled.order.id), shownIds())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.filterContainer).visibility)
        // Row 1 is the denied order, and its status label reads "Denied".
        assertEquals("Denied", list.getChildAt(1).findViewById<TextView>(R.id.status).text.toString())

        // The chips are taken from the laid-out children of the statuses bar, in display order.
        val chips = view.findViewById<RecyclerView>(R.id.statusesList).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) as Chip } }
        assertEquals(listOf("Done", "Denied", "Cancelled"), chips.map { it.text.toString() })
        assertTrue(chips.all { it.isChecked })
        // Unchecking Done and Cancelled leaves only Denied checked, so three shown orders drop to
        // one.
        chips[0].performClick()
        chips[2].performClick()
        settle(twentyMilliseconds) { shownIds().size == 1 }
        assertEquals(listOf(denied.order.id), shownIds())
        // Rechecking Cancelled brings back that order, still in pickup order after denied.
        chips[2].performClick()
        settle(twentyMilliseconds) { shownIds().size == 2 }
        assertEquals(listOf(denied.order.id, cancelled.order.id), shownIds())

        // Waits for two laid-out rows before clicking row 0's popup, which is now the denied
        // order.
        settle(twentyMilliseconds) { list.childCount == 2 }
        list.getChildAt(0).findViewById<View>(R.id.popup).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu listener is called directly through the shadow instead of clicking the popup
        // item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.actionReportCustomer))
        settle(twentyMilliseconds)
        // The report dialog lives in the fragment's child manager, and single() fails if there is
        // not exactly one. The dialog holds the denied order.
        val report = fragment.childFragmentManager.fragments.filterIsInstance<ReportCustomerDialogFragment>().single()
        assertEquals(denied.order.id, report.order.order.id)
    }
}

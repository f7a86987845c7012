/*
 * Robolectric tests of NewOrdersFragment, the first fragment that MainActivity shows after
 * sign-in. The tests cover how orders are grouped under heading rows, the automatic acknowledgment
 * of NEW orders, the blinking overlay for new arrivals, rebinding of a recycled row, the confirm
 * and deny dialogs ending in their error dialogs, and the report action in the row popup. Each
 * test saves orders with the shared save helper, opens the screen with startMainScreen, and polls
 * with settle(twentyMilliseconds). storedStatus reads an order's status back from the database.
 */
package com.lanreno.orders.terminal.ui.neworders

import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.google.android.material.textfield.TextInputLayout
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.clearDatabase
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.resetDoubleClickHelper
import com.lanreno.orders.terminal.row
import com.lanreno.orders.terminal.save
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.storedStatus
import com.lanreno.orders.terminal.today
import com.lanreno.orders.terminal.twentyMilliseconds
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import com.lanreno.orders.terminal.ui.confirmorder.ConfirmOrderDialogFragment
import com.lanreno.orders.terminal.ui.denialcancellation.OrderDeniedCancelledDialogFragment
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp")
class NewOrdersFragmentTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * Casts the latest dialog to MaterialDialog, so a test fails with a cast error if another kind
     * of dialog is on top.
     */
    private fun latestDialogText(): String {
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        return dialog.view.contentLayout.findViewById<TextView>(R.id.md_text_message).text.toString()
    }

    /**
     * Set by startMainScreen, which every test must call before it touches either field.
     */
    private lateinit var fragment: NewOrdersFragment
    private lateinit var list: RecyclerView

    /**
     * rows counts heading rows plus order rows; in the first test, three listed orders plus three
     * headings give 6.
     */
    private fun startMainScreen(rows: Int) {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NewOrdersFragment
        list = fragment.requireView().findViewById(R.id.list)
        settle(twentyMilliseconds) { list.adapter!!.itemCount == rows && list.childCount == rows }
    }

    @Before
    fun signedIn() {
        // Every test starts with an empty database and a signed-in session, notifications on, no
        // confirmation message, and resetDoubleClickHelper called.
        clearDatabase()
        signIn()
        Preferences.showNotification = true
        Preferences.attachConfirmationMessage = false
        resetDoubleClickHelper()
    }

    @Test
    fun newOrders_groupedBlinkAcknowledgeAndConfirmAtOnce() {
        val delivery = save(OrderStatus.ACKNOWLEDGED, OrderType.DELIVERY)
        val early = save(OrderStatus.ACKNOWLEDGED, OrderType.PICKUP, today(23, 0))
        val late = save(OrderStatus.NEW, OrderType.PICKUP, today(23, 30))
        // This CONFIRMED order is saved but is absent from the expected rows below.
        save(OrderStatus.CONFIRMED, OrderType.PICKUP, today(23, 0))
        startMainScreen(rows = 6)

        // Each position maps to its order id for an order row, or to the joined text of its
        // visible group and subgroup titles for a heading row.
        val shown = (0 until list.adapter!!.itemCount).map { position ->
            val item = (list.adapter as OrderAdapter).data[position]
            item.order?.order?.id ?: list.findViewHolderForAdapterPosition(position)!!.itemView.let { title ->
                listOf(R.id.groupTitle, R.id.subgroupTitle).map { title.findViewById<TextView>(it) }
                    .filter { it.visibility == View.VISIBLE }.joinToString(" ") { it.text }
            }
        }
        // The first pickup heading shows both the group and the subgroup title; the 23:30 heading
        // shows only its subgroup title.
        assertEquals(listOf("Delivery", delivery.order.id, "Pickup today from 23:00", early.order.id,
            "from 23:30", late.order.id), shown)
        // A NEW order present on opening is acknowledged at once, without blinking.
        settle(twentyMilliseconds) { storedStatus(late.order.id, twentyMilliseconds) == OrderStatus.ACKNOWLEDGED }
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(late.order.id, twentyMilliseconds))

        // A new arrival blinks the overlay until it is tapped; the tap saves it ACKNOWLEDGED.
        val arrived = save(OrderStatus.NEW, OrderType.DELIVERY)
        val overlay = fragment.requireView().findViewById<View>(R.id.notificationOverlay)
        settle(twentyMilliseconds) { overlay.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, overlay.visibility)
        // While the overlay is showing, the arrival stays NEW in the database until the tap.
        assertEquals(OrderStatus.NEW, storedStatus(arrived.order.id, twentyMilliseconds))
        overlay.performClick()
        settle(twentyMilliseconds) { storedStatus(arrived.order.id, twentyMilliseconds) == OrderStatus.ACKNOWLEDGED }
        assertEquals(View.GONE, overlay.visibility)
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(arrived.order.id, twentyMilliseconds))

        // Confirm without an attached message goes straight to the status change (today: error).
        settle(twentyMilliseconds) { list.childCount == 8 }
        row(list, delivery).findViewById<TextView>(R.id.positiveAction).apply { assertEquals("Confirm", text) }.performClick()
        settle(twentyMilliseconds) { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.view?.contentLayout?.findViewById<TextView>(R.id.md_text_message) != null }
        assertEquals(fragment.getString(R.string.confirmation_error_dialog_message), latestDialogText())
        // With attachConfirmationMessage off, no confirm dialog is created; the error dialog comes
        // straight from the status change.
        assertTrue(fragment.childFragmentManager.fragments.none { it is ConfirmOrderDialogFragment })
        // After the error, the stored status is still ACKNOWLEDGED.
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(delivery.order.id, twentyMilliseconds))
    }

    @Test
    fun rowOfAnEatInOrderRecycledForAPickupShowsThePhone() {
        val eatIn = save(OrderStatus.ACKNOWLEDGED, OrderType.EAT_IN)
        val pickup = save(OrderStatus.ACKNOWLEDGED, OrderType.PICKUP, today(23, 0))
        // 4 rows: one heading and one order row for each of the two order types.
        startMainScreen(rows = 4)
        val adapter = list.adapter as OrderAdapter
        val holder = list.getChildViewHolder(row(list, eatIn))
        val phone = holder.itemView.findViewById<TextView>(R.id.customerPhone)
        assertEquals(View.GONE, phone.visibility)

        // Rebinding the eat-in holder to the pickup position must turn the phone view visible
        // again, not only set its text.
        adapter.bindViewHolder(holder, adapter.data.indexOfFirst { it.order?.order?.id == pickup.order.id })
        assertEquals(View.VISIBLE, phone.visibility)
        assertEquals(pickup.order.customer.phone, phone.text.toString())
    }

    @Test
    fun confirmWithMessage_denyWithReason_reportFromPopup() {
        Preferences.attachConfirmationMessage = true
        // The stored confirmation message prefills the dialog's message input.
        Preferences.confirmationMessage = "Ready in 20 minutes"
        val order = save(OrderStatus.ACKNOWLEDGED, OrderType.DELIVERY)
        startMainScreen(rows = 2)

        row(list, order).findViewById<View>(R.id.positiveAction).performClick(); settle(twentyMilliseconds)
        val confirm = fragment.childFragmentManager.fragments.filterIsInstance<ConfirmOrderDialogFragment>().single()
        val confirmDialog = confirm.dialog as MaterialDialog
        assertEquals("Ready in 20 minutes",
            confirmDialog.findViewById<TextInputLayout>(R.id.messageInput).editText!!.text.toString())
        confirmDialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Waits for a dialog other than the confirm dialog that has a message view, that is, the
        // error dialog.
        settle(twentyMilliseconds) { ShadowDialog.getLatestDialog() !== confirmDialog && (ShadowDialog.getLatestDialog() as MaterialDialog).view.contentLayout.findViewById<TextView>(R.id.md_text_message) != null }
        assertTrue(!confirmDialog.isShowing)
        assertEquals(fragment.getString(R.string.confirmation_error_dialog_message), latestDialogText())
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        settle(twentyMilliseconds)

        row(list, order).findViewById<TextView>(R.id.negativeAction).apply { assertEquals("Deny", text) }.performClick(); settle(twentyMilliseconds)
        val deny = fragment.childFragmentManager.fragments.filterIsInstance<OrderDeniedCancelledDialogFragment>().single()
        val denyDialog = deny.dialog as MaterialDialog
        assertEquals(fragment.getString(R.string.order_denial_reason_title),
            denyDialog.view.titleLayout.findViewById<TextView>(R.id.md_text_title).text.toString())
        denyDialog.getInputField().setText("Out of stock")
        denyDialog.getActionButton(WhichButton.POSITIVE).performClick()
        settle(twentyMilliseconds) { ShadowDialog.getLatestDialog() !== denyDialog && (ShadowDialog.getLatestDialog() as MaterialDialog).view.contentLayout.findViewById<TextView>(R.id.md_text_message) != null }
        assertEquals(fragment.getString(R.string.denial_error_dialog_message), latestDialogText())
        // The failed denial also leaves the stored status at ACKNOWLEDGED.
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(order.order.id, twentyMilliseconds))

        row(list, order).findViewById<View>(R.id.popup).performClick()
        val popup: PopupMenu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is called directly with the report item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.actionReportCustomer))
        settle(twentyMilliseconds)
        assertTrue(fragment.childFragmentManager.fragments.any { it is ReportCustomerDialogFragment })
    }
}

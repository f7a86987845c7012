/*
 * Drives ReportCustomerDialogFragment under Robolectric on top of a signed-in MainActivity. It
 * checks which layout the dialog shows for an order's status and when its report button is
 * enabled. showFor builds the order, shows the fragment and settles the looper so that the dialog
 * and its views exist before any test reads them. Each test follows every click or text change
 * with a settle before asserting. The processed-order test also follows a submit through to its
 * failure toast, and then to the negative button that closes the dialog.
 */
package com.lanreno.orders.terminal.ui.reportcustomer

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputLayout
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.twentyMilliseconds
import com.lanreno.orders.terminal.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportCustomerDialogFragmentTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * Returns the order as it was shown, paired with the dialog. The fragment's dialog is cast to
     * MaterialDialog, so the helper throws if the fragment builds any other dialog type.
     */
    private fun showFor(status: OrderStatus): Pair<CompleteOrder, MaterialDialog> {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val (order, items) = MockHelper.createMockOrder()
        // Only the status of the mock order is replaced, and the items are kept. In these tests
        // the status alone picks the layout: DONE gives reason chips, NEW gives a free-text field.
        val complete = CompleteOrder(order.copy(status = status), items)
        val fragment = ReportCustomerDialogFragment.newInstance(complete)
        fragment.show(activity.supportFragmentManager, null)
        // Showing the fragment is a fragment transaction. Settling lets it run, so fragment.dialog
        // is non-null by the time it is cast.
        settle(twentyMilliseconds)
        return complete to fragment.dialog as MaterialDialog
    }

    @Test
    fun processedOrder_reasonChips_submitRules_failureToastToday() {
        val (order, dialog) = showFor(OrderStatus.DONE)
        val report = dialog.getActionButton(WhichButton.POSITIVE)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.reportWithChips).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.reportWithoutChips).visibility)
        assertEquals("Why do you report ${order.order.customer.name}?",
            dialog.findViewById<TextView>(R.id.chipsTitle).text.toString())
        val reasons = dialog.findViewById<RecyclerView>(R.id.reasons)
        // This is a function rather than a list, so the RecyclerView's children are read afresh
        // after every click and each read sees their current checked state.
        val chips = { (0 until reasons.childCount).map { reasons.getChildAt(it) as Chip } }
        // Exactly two reasons appear, in this order. The button starts disabled because no reason
        // is picked yet.
        assertEquals(listOf("Order not picked up", "Other reason"), chips().map { it.text.toString() })
        assertFalse(report.isEnabled)

        chips()[0].performClick(); settle(twentyMilliseconds)
        assertTrue(report.isEnabled)
        // "Other reason" replaces the first choice and needs a text.
        chips()[1].performClick(); settle(twentyMilliseconds)
        // Picking the second chip unchecks the first, so the chips allow one choice at a time.
        assertEquals(listOf(false, true), chips().map { it.isChecked })
        assertFalse(report.isEnabled)
        dialog.findViewById<TextInputLayout>(R.id.otherReason).editText!!.setText("Rude on the phone"); settle(twentyMilliseconds)
        assertTrue(report.isEnabled)

        report.performClick()
        // The report counts as started at once, so a second tap before the next looper turn sends
        // nothing more.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.loading).visibility)
        // This settle is given a condition and waits for the first toast, because the report's
        // outcome arrives later than a single click.
        settle(twentyMilliseconds) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("The customer could not be reported", ShadowToast.getTextOfLatestToast())
        // A failed report leaves the dialog open with loading hidden and the negative button
        // enabled, so only that button closes it.
        assertTrue(dialog.isShowing)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.loading).visibility)
        assertTrue(dialog.getActionButton(WhichButton.NEGATIVE).isEnabled)
        dialog.getActionButton(WhichButton.NEGATIVE).performClick(); settle(twentyMilliseconds)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun newOrder_freeTextOnly_blankTextCannotBeSubmitted() {
        val (_, dialog) = showFor(OrderStatus.NEW)
        val report = dialog.getActionButton(WhichButton.POSITIVE)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.reportWithChips).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.reportWithoutChips).visibility)
        val text = dialog.findViewById<TextInputLayout>(R.id.reasonsText).editText!!
        // Text that is only whitespace does not enable the button; any visible character does.
        text.setText("   "); settle(twentyMilliseconds)
        assertFalse(report.isEnabled)
        text.setText("Never came"); settle(twentyMilliseconds)
        assertTrue(report.isEnabled)
    }
}

/*
 * Drives the confirmed-orders tab of MainActivity: which stored orders it lists, the labels of
 * each row's positive and negative actions, the status each action asks for through MainViewModel,
 * the cancellation-reason dialog, and item prices following displayItemsPrice after a resume.
 * openConfirmedList has to run before list or row() is used. It starts the activity, switches tab
 * and waits for the given number of rows. Requests end in error dialogs, whose message errorShown
 * reads.
 */
package com.lanreno.orders.terminal.ui.confirmed

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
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
import com.lanreno.orders.terminal.today
import com.lanreno.orders.terminal.twentyMilliseconds
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.MainViewModel
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h3000dp")
class ConfirmedOrdersFragmentTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * Returns the message of the latest MaterialDialog only while it is showing, and null
     * otherwise. The settle conditions use this to wait for an error.
     */
    private fun errorShown(): String? = (ShadowDialog.getLatestDialog() as? MaterialDialog)
        ?.takeIf { it.isShowing }?.view?.contentLayout?.findViewById<TextView>(R.id.md_text_message)?.text?.toString()

    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var list: RecyclerView

    /**
     * rows counts every adapter item, including the entries that hold no order. Two orders make
     * four rows.
     */
    private fun openConfirmedList(rows: Int) {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<View>(R.id.confirmedOrders).performClick()
        settle(twentyMilliseconds)
        list = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
            .requireView().findViewById(R.id.list)
        settle(twentyMilliseconds) { list.adapter!!.itemCount == rows && list.childCount == rows }
    }

    @Before
    fun signedIn() {
        clearDatabase()
        signIn()
        // Prices start hidden, so the second test can watch them appear after the setting changes.
        Preferences.displayItemsPrice = false
        resetDoubleClickHelper()
    }

    @Test
    fun confirmedOrders_positiveRequestsNextStatus_negativeCancelsWithReason() {
        // Of the four orders saved, only the CONFIRMED pickup and the READY_FOR_DELIVERY delivery
        // are listed. DONE and ACKNOWLEDGED are left out.
        val pickup = save(OrderStatus.CONFIRMED, OrderType.PICKUP, today(23))
        val delivery = save(OrderStatus.READY_FOR_DELIVERY, OrderType.DELIVERY, today(23))
        save(OrderStatus.DONE, OrderType.PICKUP, today(23))
        save(OrderStatus.ACKNOWLEDGED, OrderType.DELIVERY, today(23))
        openConfirmedList(rows = 4)
        val mainViewModel = ViewModelProvider(controller.get())[MainViewModel::class.java]

        // The adapter data is null, delivery, null, pickup. Each order follows an entry with no
        // order, and delivery comes first.
        assertEquals(listOf(null, delivery.order.id, null, pickup.order.id),
            (list.adapter as OrderAdapter).data.map { it.order?.order?.id })
        assertEquals("Picked up by courier", row(list, delivery).findViewById<TextView>(R.id.positiveAction).text)
        // On a CONFIRMED pickup, the positive action reads "Ready for customer" and asks for
        // READY_TO_PICKUP.
        row(list, pickup).findViewById<TextView>(R.id.positiveAction).apply { assertEquals("Ready for customer", text) }
            .performClick()
        settle(twentyMilliseconds) { errorShown() != null }
        // The view model keeps the requested status even though the request ends in the
        // notification error dialog.
        assertEquals(OrderStatus.READY_TO_PICKUP, mainViewModel.getNewStatus())
        assertEquals(controller.get().getString(R.string.notification_error_dialog_message), errorShown())
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        // OK dismisses the error, and the list is settled before the next row's action is clicked.
        settle(twentyMilliseconds)

        // On the delivery row, the negative action reads "Cancel order" and opens an input dialog
        // for the reason.
        row(list, delivery).findViewById<TextView>(R.id.negativeAction).apply { assertEquals("Cancel order", text) }.performClick()
        settle(twentyMilliseconds)
        val cancelDialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(controller.get().getString(R.string.order_cancellation_reason_title),
            cancelDialog.view.titleLayout.findViewById<TextView>(R.id.md_text_title).text.toString())
        cancelDialog.getInputField().setText("Courier ill")
        cancelDialog.getActionButton(WhichButton.POSITIVE).performClick()
        // Waits until a new dialog has replaced the input dialog and is showing an error message.
        settle(twentyMilliseconds) { ShadowDialog.getLatestDialog() !== cancelDialog && errorShown() != null }
        assertEquals(OrderStatus.CANCELLED, mainViewModel.getNewStatus())
        // The typed reason is kept as the cancellation message next to the CANCELLED status.
        assertEquals("Courier ill", mainViewModel.getCancellationMessage())
        assertEquals(controller.get().getString(R.string.cancellation_error_dialog_message), errorShown())
    }

    @Test
    fun itemPrices_followTheSettingOnResume() {
        val order = save(OrderStatus.CONFIRMED, OrderType.DELIVERY, today(23))
        openConfirmedList(rows = 2)
        // The lambda finds the view again on each call, so it reads the row after the list has
        // rebound it.
        val itemPrice = { row(list, order).findViewById<RecyclerView>(R.id.items).getChildAt(0).findViewById<View>(R.id.totalPrice) }
        assertEquals(View.GONE, itemPrice().visibility)

        Preferences.displayItemsPrice = true
        // The new setting shows only after the activity is paused and resumed, which this pair of
        // calls drives.
        controller.pause().resume()
        settle(twentyMilliseconds) { itemPrice().visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, itemPrice().visibility)
    }
}

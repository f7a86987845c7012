/*
 * Robolectric tests of NotificationActivity, which shows the earliest pending NEW order with
 * confirm, deny and postpone buttons. start() drains the end-of-life hand-over and resets the
 * finishing flag that it set. It then waits until either the order content is visible or the
 * screen is closing by itself. Without an attached message, confirm changes the status directly
 * and shows the error dialog. With a message, confirm and deny both finish the screen and pass the
 * order to MainActivity. The screen follows database changes and closes when no order is pending.
 */
package com.lanreno.orders.terminal.ui.notification

import android.view.View
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.clearDatabase
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.resetDoubleClickHelper
import com.lanreno.orders.terminal.save
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.storedStatus
import com.lanreno.orders.terminal.today
import com.lanreno.orders.terminal.twentyMilliseconds
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.endoflife.EndOfLifeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationActivityTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * Each call builds a fresh activity, so handOver below can use one per button.
     */
    private fun start(): NotificationActivity {
        val activity = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        assertEquals(EndOfLifeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Empties the started queue so that later nextStartedActivity checks see only the screen's
        // own starts.
        while (shadowOf(activity).nextStartedActivity != null) { }
        // The hand-over finished the screen; from here on only the screen's own closing counts.
        shadowOf(activity).resetIsFinishing()
        // Returns once either outcome holds, so the no-order test can use start() too.
        settle(twentyMilliseconds) { activity.findViewById<View>(R.id.orderContent).visibility == View.VISIBLE || activity.isFinishing }
        return activity
    }

    @Before
    fun clean() {
        clearDatabase()
        Preferences.attachConfirmationMessage = false
        resetDoubleClickHelper()
    }

    @Test
    fun firstPendingOrderShown_confirmEndsInTodaysError_postponeCloses() {
        // The 23:30 order is saved first, yet the 23:00 one is shown: the order is chosen by time,
        // and the title counts both.
        save(OrderStatus.NEW, OrderType.PICKUP, today(23, 30))
        val first = save(OrderStatus.NEW, OrderType.PICKUP, today(23, 0))
        val activity = start()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

        assertEquals("2 new orders", text(R.id.titleText))
        assertEquals("Pickup today 23:00", text(R.id.subtitleText))
        assertEquals(first.order.customer.name, text(R.id.customerName))
        assertEquals("Confirm", text(R.id.positiveAction))
        assertEquals("Deny", text(R.id.negativeAction))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.popup).visibility)

        activity.findViewById<View>(R.id.positiveAction).performClick()
        settle(twentyMilliseconds) { (ShadowDialog.getLatestDialog() as? MaterialDialog)?.findViewById<TextView>(R.id.md_text_message) != null }
        assertEquals(activity.getString(R.string.confirmation_error_dialog_message),
            (ShadowDialog.getLatestDialog() as MaterialDialog).findViewById<TextView>(R.id.md_text_message).text.toString())
        // The failed confirmation leaves the order NEW in the database, and the screen stays open.
        assertEquals(OrderStatus.NEW, storedStatus(first.order.id, twentyMilliseconds))
        assertFalse(activity.isFinishing)

        // Postponing finishes the screen without starting any activity.
        activity.findViewById<View>(R.id.postpone).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun confirmWithMessageAndDeny_handOverToMainScreen() {
        Preferences.attachConfirmationMessage = true
        val order = save(OrderStatus.NEW, OrderType.PICKUP, today(23, 0))
        fun handOver(button: Int): android.content.Intent {
            val activity = start()
            activity.findViewById<View>(button).performClick()
            assertTrue(activity.isFinishing)
            return shadowOf(activity).nextStartedActivity
        }
        // Each button is paired with the intent action MainActivity receives; the order travels in
        // the "order" extra with status ACKNOWLEDGED.
        for ((button, action) in listOf(R.id.positiveAction to "confirm_order", R.id.negativeAction to "deny_order")) {
            val intent = handOver(button)
            assertEquals(MainActivity::class.java.name, intent.component!!.className)
            assertEquals(action, intent.action)
            val passed = intent.getParcelableExtra<CompleteOrder>("order")!!
            assertEquals(order.order.id, passed.order.id)
            assertEquals(OrderStatus.ACKNOWLEDGED, passed.order.status)
        }
    }

    @Test
    fun eatInOrderThenDeliveryOrder_phoneShownAgain() {
        val eatIn = save(OrderStatus.NEW, OrderType.EAT_IN)
        val activity = start()
        val phone = activity.findViewById<TextView>(R.id.customerPhone)
        assertEquals(View.GONE, phone.visibility)

        // The delivery arrives and the eat-in order is confirmed in the background, so the
        // delivery becomes the first pending order on the open screen.
        val delivery = save(OrderStatus.NEW, OrderType.DELIVERY)
        inBackground { eatIn.order.status = OrderStatus.CONFIRMED; eatIn.save() }
        val subtitle = activity.getString(R.string.new_orders_notification_subtitle_delivery)
        settle(twentyMilliseconds) { activity.findViewById<TextView>(R.id.subtitleText).text.toString() == subtitle }
        assertEquals(subtitle, activity.findViewById<TextView>(R.id.subtitleText).text.toString())
        // The same phone view that the eat-in order hid is shown again for the delivery.
        assertEquals(View.VISIBLE, phone.visibility)
        assertEquals(delivery.order.customer.phone, phone.text.toString())
    }

    @Test
    fun noPendingOrder_closes() {
        // The @Before step cleared the database and nothing is saved, so no order is pending.
        val activity = start()
        // The screen's own close (finish without a transition) may already run while it starts,
        // so its transition override is what tells it from the end-of-life hand-over.
        assertEquals(0 to 0, shadowOf(activity).let {
            it.pendingTransitionEnterAnimationResourceId to it.pendingTransitionExitAnimationResourceId })
        // The order content never became visible.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.orderContent).visibility)
    }
}

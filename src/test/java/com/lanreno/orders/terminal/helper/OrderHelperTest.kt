/*
 * Drives MainActivity's hand-off of orders to the point-of-sale app through intents under
 * Robolectric. Before each test the terminal is signed in and marked connected, an activity is
 * registered for the delivery action so the intent resolves, MainActivity is built, and the
 * activities it starts on launch are drained. Each test sets the view model's processing order,
 * calls sendOrderToLanreno, and then reads back what was started, which dialogs were shown and
 * whether the processing order was cleared. EndActivities ends the activity afterwards.
 */
package com.lanreno.orders.terminal.helper

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.data.obj.OrderDeliveryRequest
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.MainViewModel
import com.lanreno.orders.terminal.ui.common.dialog.LanrenoOrderCreateFailedDialogFragment
import com.lanreno.orders.terminal.ui.dotyposcancellation.LanrenoCancellationDialogFragment
import com.lanreno.orders.terminal.util.LANRENO_ACTION_DELIVERY
import com.lanreno.orders.terminal.util.json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrderHelperTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    private lateinit var activity: MainActivity
    private lateinit var viewModel: MainViewModel

    /**
     * Every order is forced to DELIVERY, so the request sent to the point-of-sale app is built as
     * a delivery.
     */
    private fun order(status: OrderStatus): CompleteOrder {
        val (order, items) = MockHelper.createMockOrder()
        return CompleteOrder(order.copy(status = status, type = OrderType.DELIVERY), items)
    }

    @Before
    fun mainScreenWithPosInstalled() {
        signIn()
        Preferences.lanrenoConnected = true
        val pm = RuntimeEnvironment.getApplication().packageManager
        // The package manager now resolves the delivery action as if the point-of-sale app were
        // installed.
        shadowOf(pm).addResolveInfoForIntent(Intent(LANRENO_ACTION_DELIVERY), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.touchpo.android"; name = "com.touchpo.android.Delivery" }
        })
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        shadowOf(Looper.getMainLooper()).idle()
        // Past the hand-over to the end-of-life screen.
        while (shadowOf(activity).nextStartedActivity != null) { }
        while (shadowOf(activity).nextStartedActivityForResult != null) { }
    }

    @Test
    fun confirmedOrder_sentToPosOnce_cancelledResultShowsFailureAndAllowsResend() {
        val order = order(OrderStatus.CONFIRMED)
        viewModel.setProcessingOrder(order)
        activity.sendOrderToLanreno(order)

        // A start that expects a result is also recorded as a plain start, which is why the same
        // intent is the next started activity.
        val sent = shadowOf(activity).nextStartedActivityForResult
        assertEquals(sent.intent, shadowOf(activity).nextStartedActivity)
        assertEquals(104, sent.requestCode)
        assertEquals(LANRENO_ACTION_DELIVERY, sent.intent.action)
        // The order travels as JSON in the data extra, and decoding it back checks the id, type,
        // customer, items and note.
        val request = json.decodeFromString(OrderDeliveryRequest.serializer(), sent.intent.getStringExtra("data")!!)
        assertEquals(order.order.id, request.id)
        assertEquals(OrderDeliveryRequest.Type.DELIVERY, request.type)
        assertEquals(order.order.customer.name, request.customer.name)
        assertEquals(order.orderItems.map { it.id to it.price }, request.items.map { it.id to it.price })
        assertEquals("Delivery", request.note)
        // The raw JSON must hold the type as the number 2 rather than a name.
        assertTrue(sent.intent.getStringExtra("data")!!.contains("\"type\":2"))

        // One send per order.
        assertFalse(OrderHelper.createOrderInPos(order, activity))
        assertNull(shadowOf(activity).nextStartedActivity)

        // The point-of-sale app answering RESULT_CANCELED counts as a failed creation, and idling
        // the looper lets the failure dialog be added.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.any { it is LanrenoOrderCreateFailedDialogFragment })
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(activity.getString(R.string.lanreno_order_create_failed_title),
            dialog.findViewById<TextView>(R.id.md_text_title).text.toString())
        // A failed creation also clears the processing order.
        assertNull(viewModel.getProcessingOrder())
        // After a failed creation the order may be sent again.
        assertTrue(OrderHelper.createOrderInPos(order, activity))
    }

    @Test
    fun notConnected_sendsNothing_cancelledOrderAsksToCancelInPos() {
        // A cancelled order is not sent. A dialog instead asks for it to be cancelled in the
        // point-of-sale app, and the processing order is cleared.
        val cancelled = order(OrderStatus.CANCELLED)
        viewModel.setProcessingOrder(cancelled)
        activity.sendOrderToLanreno(cancelled)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(activity.supportFragmentManager.fragments.any { it is LanrenoCancellationDialogFragment })
        assertNull(viewModel.getProcessingOrder())

        // With the connection flag off, even a confirmed order starts nothing.
        Preferences.lanrenoConnected = false
        val confirmed = order(OrderStatus.CONFIRMED)
        viewModel.setProcessingOrder(confirmed)
        activity.sendOrderToLanreno(confirmed)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(viewModel.getProcessingOrder())
    }
}

/*
 * Exercises MainViewModel's order-status flow against a real MainActivity: progress dialog, error
 * dialog, retry, and clearing with OK. Setup saves one ACKNOWLEDGED delivery order, starts the
 * activity and takes the activity-scoped MainViewModel, so the dialogs it triggers appear on that
 * activity and can be read back through ShadowDialog. Each request asserted here ends in an error,
 * and the stored order status stays unchanged.
 */
package com.lanreno.orders.terminal.ui

import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.getCustomView
import android.view.ViewGroup
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.clearDatabase
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.helper.MockHelper
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.storedStatus
import com.lanreno.orders.terminal.util.OrderNotifier.NotificationStatus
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    /**
     * The cast fails the test if the latest dialog is missing or is not a MaterialDialog.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Returns null when the dialog has no view with that id. The settle conditions use this to
     * wait until a dialog with a title is showing.
     */
    private fun MaterialDialog.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private lateinit var activity: MainActivity
    private lateinit var viewModel: MainViewModel
    private lateinit var order: CompleteOrder

    @Before
    fun mainScreenWithAnOrder() {
        clearDatabase()
        signIn()
        Preferences.attachConfirmationMessage = false
        val (o, items) = MockHelper.createMockOrder()
        // The status is forced to ACKNOWLEDGED so that storedStatus can later prove a failed
        // request left the stored order untouched.
        order = CompleteOrder(o.copy(status = OrderStatus.ACKNOWLEDGED, type = OrderType.DELIVERY), items)
        inBackground { order.save() }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // ViewModelProvider scoped to the activity returns the same instance the activity itself
        // uses, so calls here drive that screen's dialogs.
        viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        settle()
    }

    @Test
    fun statusChange_showsProgress_thenTodaysOtherErrorDialog() {
        // setProcessingOrder has to come first, because confirmCurrentOrder acts on the order set
        // here.
        viewModel.setProcessingOrder(order)
        viewModel.confirmCurrentOrder()
        // The progress dialog shows at once.
        val progressDialog = shownDialog()
        // Child index 1 of the progress dialog's custom view is the label. The check depends on
        // that layout order.
        assertEquals(activity.getString(R.string.progress_confirmation),
            ((progressDialog.getCustomView() as ViewGroup).getChildAt(1) as TextView).text.toString())

        // Waits until a different dialog replaces the progress dialog, which is then no longer
        // showing.
        settle { shownDialog() !== progressDialog }
        assertFalse(progressDialog.isShowing)
        // The progress is Success even though nothing was changed. The failure travels inside
        // result as NotificationStatus.OtherError, whose cause carries the end-of-life message.
        val progress = viewModel.notificationProgress.value as OperationProgress.Success
        val cause = (progress.result as NotificationStatus.OtherError).cause
        assertEquals("End of life reached.", cause.message)
        val error = shownDialog()
        assertEquals(activity.getString(R.string.confirmation_error_dialog_title), error.text(R.id.md_text_title))
        assertEquals(activity.getString(R.string.confirmation_error_dialog_message), error.text(R.id.md_text_message))
        assertEquals(OrderStatus.ACKNOWLEDGED, storedStatus(order.order.id))

        // While the error is open a second request is ignored.
        viewModel.confirmCurrentOrder(); settle()
        // Same instance and still showing: the second confirm opened no new dialog.
        assertTrue(error === shownDialog() && error.isShowing)

        // Retry resends with the kept status and ends in the same error.
        viewModel.retryLastNotification()
        // Waits for a new dialog that has a title, so the check reads the retry's error dialog and
        // not an untitled progress dialog.
        settle { shownDialog() !== error && shownDialog().text(R.id.md_text_title) != null }
        assertFalse(error.isShowing)
        assertEquals(activity.getString(R.string.confirmation_error_dialog_message), shownDialog().text(R.id.md_text_message))

        // OK clears the order and the progress.
        shownDialog().getActionButton(WhichButton.POSITIVE).performClick(); settle()
        // Pressing OK resets the processing order to null and the progress to Idle.
        assertNull(viewModel.getProcessingOrder())
        assertEquals(OperationProgress.Idle, viewModel.notificationProgress.value)
    }

    @Test
    fun deny_andRetryWithoutKeptStatus_endInErrorDialogs() {
        viewModel.setProcessingOrder(order)
        viewModel.denyOrCancelCurrentOrder()
        settle { shownDialog().text(R.id.md_text_title) != null }
        // For this ACKNOWLEDGED order, the deny-or-cancel request picks DENIED as the new status.
        assertEquals(OrderStatus.DENIED, viewModel.getNewStatus())
        assertEquals(activity.getString(R.string.denial_error_dialog_message), shownDialog().text(R.id.md_text_message))
        shownDialog().getActionButton(WhichButton.POSITIVE).performClick(); settle()

        // A retry with no kept status sends nothing and fails.
        viewModel.setProcessingOrder(order)
        // OK above cleared the kept status, so the retry has nothing to resend. It ends as Failure
        // with an IllegalStateException, and the dialog shows the confirmation error message
        // rather than the denial one.
        viewModel.retryLastNotification(); settle()
        val failure = viewModel.notificationProgress.value as OperationProgress.Failure
        assertTrue(failure.cause is IllegalStateException)
        assertEquals(activity.getString(R.string.confirmation_error_dialog_message), shownDialog().text(R.id.md_text_message))
    }
}

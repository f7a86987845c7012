/*
 * Declares a point-of-sale hand-off for orders, with default extension functions that build
 * MaterialDialogs on an AppCompatActivity for order status changes. The two error variants share
 * one private builder, which adds customer contact details when the order has online payment info.
 * The connection-error dialog offers retry and cancel, and the progress dialog has no buttons.
 * Each dialog is non-cancelable and tied to the activity lifecycle. Each is shown at once and
 * returned so the caller can dismiss it, and its message or layout is chosen by OrderStatus with
 * one shared fallback.
 */
package com.lanreno.orders.terminal.ui.iface

import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder

interface OrderPosIntegration {

    fun sendOrderToLanreno(order: CompleteOrder)

    fun notifyOrderCreateFailed(orderId: String)

    /**
     * Behaves exactly like showConfirmationFailedApiErrorDialog, since both pass their arguments
     * straight to the shared builder.
     */
    fun AppCompatActivity.showNotificationFailedOtherErrorDialog(
        order: CompleteOrder,
        newStatus: OrderStatus,
        cause: Throwable,
        onPositiveClick: (MaterialDialog) -> Unit
    ): MaterialDialog {
        return showCommonConfirmationFailedErrorDialog(
            order = order,
            newStatus = newStatus,
            cause = cause,
            onPositiveClick = onPositiveClick
        )
    }

    fun AppCompatActivity.showConfirmationFailedApiErrorDialog(
        order: CompleteOrder,
        newStatus: OrderStatus,
        cause: Throwable,
        onPositiveClick: (MaterialDialog) -> Unit
    ): MaterialDialog {
        return showCommonConfirmationFailedErrorDialog(
            order = order,
            newStatus = newStatus,
            cause = cause,
            onPositiveClick = onPositiveClick
        )
    }

    fun AppCompatActivity.showConfirmationFailedConnectionErrorDialog(
        orderStatus: OrderStatus,
        cause: Throwable,
        onPositiveClick: (MaterialDialog) -> Unit,
        onNegativeClick: (MaterialDialog) -> Unit
    ): MaterialDialog {
        return MaterialDialog(this).apply {
            // Binding the dialog to the activity lifecycle lets MaterialDialog dismiss it when the
            // activity is destroyed.
            lifecycleOwner(this@showConfirmationFailedConnectionErrorDialog)
            // Because the dialog is not cancelable, back presses and outside taps are ignored, and
            // the user has to choose retry or cancel.
            cancelable(false)

            title(R.string.confirmation_error_connection_dialog_title)

            // CONFIRMED, CANCELLED and DENIED each get their own wording, and any other status
            // falls to the generic message.
            message(
                when (orderStatus) {
                    OrderStatus.CONFIRMED -> R.string.confirmation_error_connection_dialog_message
                    OrderStatus.CANCELLED -> R.string.cancellation_error_connection_dialog_message
                    OrderStatus.DENIED -> R.string.denial_error_connection_dialog_message
                    else -> R.string.notification_error_connection_dialog_message
                }
            )

            positiveButton(R.string.confirmation_error_connection_dialog_try_again, click = onPositiveClick)
            negativeButton(android.R.string.cancel, click = onNegativeClick)

            show()
        }
    }

    private fun AppCompatActivity.showCommonConfirmationFailedErrorDialog(
        order: CompleteOrder,
        newStatus: OrderStatus,
        cause: Throwable,
        onPositiveClick: (MaterialDialog) -> Unit
    ): MaterialDialog {
        // The contact block is added only when onlinePaymentInfo is non-null. With it present, the
        // block is a newline plus the formatted string holding the name, email and phone on three
        // lines; without it, the block is empty.
        val contactCustomer = order.order.onlinePaymentInfo?.let { onlinePaymentInfo ->
            order.order.customer.let { customer ->
                "\n" + getString(
                    R.string.notification_contact_customer,
                    customer.name + "\n" + customer.email + "\n" + customer.phone
                )
            }
        } ?: ""

        return MaterialDialog(this).apply {
            lifecycleOwner(this@showCommonConfirmationFailedErrorDialog)
            cancelable(false)

            title(R.string.confirmation_error_dialog_title)

            val message = when (newStatus) {
                OrderStatus.CONFIRMED -> getString(R.string.confirmation_error_dialog_message)
                OrderStatus.CANCELLED -> getString(R.string.cancellation_error_dialog_message)
                OrderStatus.DENIED -> getString(R.string.denial_error_dialog_message)
                else -> getString(R.string.notification_error_dialog_message)
            }

            // The final message is the status-specific text followed by the optional contact
            // block.
            message(text = message + contactCustomer)

            positiveButton(android.R.string.ok, click = onPositiveClick)

            show()
        }
    }

    /**
     * Shows a custom layout picked by status, with no buttons and no way to cancel, so the caller
     * must keep the returned dialog and dismiss it when the work ends.
     */
    fun AppCompatActivity.showNotificationProgressDialog(
        orderStatus: OrderStatus
    ): MaterialDialog {
        return MaterialDialog(this).apply {
            lifecycleOwner(this@showNotificationProgressDialog)

            customView(
                when (orderStatus) {
                    OrderStatus.CONFIRMED -> R.layout.dialog_confirmation_progress
                    OrderStatus.CANCELLED -> R.layout.dialog_cancellation_progress
                    OrderStatus.DENIED -> R.layout.dialog_denial_progress
                    else -> R.layout.dialog_notification_progress
                }
            )

            cancelable(false)

            show()
        }
    }

}

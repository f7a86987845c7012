/*
 * Shows a dialog that asks for a reason before an order is denied or cancelled, with its wording
 * chosen by whether the order's next status is DENIED. The order comes in through the arguments
 * set by newInstance and is read lazily. On confirm, the activity-scoped MainViewModel receives
 * the order, then the typed reason, then the deny-or-cancel request.
 */
package com.lanreno.orders.terminal.ui.denialcancellation

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.ui.MainViewModel

class OrderDeniedCancelledDialogFragment : DialogFragment() {

    private val viewModel: MainViewModel by activityViewModels()
    /**
     * Throws NoSuchElementException on first access if the fragment was created without the order
     * argument that newInstance supplies.
     */
    private val order: CompleteOrder by lazy {
        arguments?.getParcelable(STATE_ORDER) ?: throw NoSuchElementException("Extra '$STATE_ORDER' not found.")
    }

    @SuppressLint("CheckResult")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        context?.let { context ->
            return MaterialDialog(context).apply {
                // Any next status other than DENIED falls through to the cancellation strings.
                val targetStatus = order.order.status.next(false, order.order.type)
                val isDenied = targetStatus == OrderStatus.DENIED

                title(if (isDenied) R.string.order_denial_reason_title else R.string.order_cancellation_reason_title)
                // Buttons no longer close the dialog themselves, so the negative button and the
                // input callback each call dismiss.
                noAutoDismiss()
                positiveButton(if (isDenied) R.string.order_denial_deny else R.string.order_cancellation_cancel)
                negativeButton(android.R.string.cancel) { dismiss() }
                // allowEmpty lets the user confirm with a blank reason. The prefill restores the
                // reason stored in the view model.
                input(
                    hintRes = if (isDenied) R.string.order_denial_reason_message else R.string.order_cancellation_reason_message,
                    prefill = viewModel.getCancellationMessage(),
                    allowEmpty = true
                ) { _, text ->
                    viewModel.setProcessingOrder(order)
                    viewModel.setCancellationMessage(text.toString())
                    viewModel.denyOrCancelCurrentOrder()
                    dismiss()
                }

                // A refund warning with an error icon is shown only for orders that carry online
                // payment info.
                order.order.onlinePaymentInfo?.let {
                    message(R.string.order_cancellation_refund_money) {
                        messageTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_error_black_24dp, 0, 0, 0)
                        messageTextView.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.margin_half)
                    }
                }
            }
        }
        // Reached only when no context is available, returning the default dialog.
        return super.onCreateDialog(savedInstanceState)
    }

    companion object {

        private const val STATE_ORDER = "order"

        fun newInstance(order: CompleteOrder) = OrderDeniedCancelledDialogFragment().apply {
            arguments = bundleOf(STATE_ORDER to order)
        }
    }
}

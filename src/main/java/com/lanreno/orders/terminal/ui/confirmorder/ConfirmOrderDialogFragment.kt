/*
 * Shows a confirmation dialog for an order passed through the fragment arguments, with an editable
 * confirmation message kept in the activity-scoped MainViewModel. Each keystroke writes the
 * message back to the view model. Confirming hands the order to the view model, asks it to
 * confirm, then dismisses; cancelling only dismisses. Create it with newInstance so the order
 * argument exists.
 */
package com.lanreno.orders.terminal.ui.confirmorder

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.afterTextChanged
import com.lanreno.orders.terminal.extensions.debouncingPositiveButton
import com.lanreno.orders.terminal.extensions.setText
import com.lanreno.orders.terminal.ui.MainViewModel
import com.google.android.material.textfield.TextInputLayout
import java.util.NoSuchElementException

class ConfirmOrderDialogFragment : DialogFragment() {

    companion object {

        private const val STATE_ORDER = "order"

        fun newInstance(order: CompleteOrder) = ConfirmOrderDialogFragment().apply {
            arguments = bundleOf(STATE_ORDER to order)
        }
    }

    private val viewModel by activityViewModels<MainViewModel>()

    /**
     * Resolved on first access, which happens only when confirm is pressed, so a missing argument
     * throws at that click rather than at creation.
     */
    private val order by lazy {
        arguments?.getParcelable<CompleteOrder>(STATE_ORDER)
                ?: throw NoSuchElementException("Extra 'order' not found.")
    }


    private fun bindView(root: View) {
        // The field is filled before the listener is attached, so this prefill is not echoed back
        // as an edit.
        root.findViewById<TextInputLayout>(R.id.messageInput).setText(viewModel.getConfirmationMessage())
        root.findViewById<TextInputLayout>(R.id.messageInput).afterTextChanged {
            viewModel.setConfirmationMessage(it.toString())
        }
    }

    private fun confirmAndClose(order: CompleteOrder) {
        // The processing order must be set first, because confirmCurrentOrder takes no argument.
        viewModel.setProcessingOrder(order)
        viewModel.confirmCurrentOrder()
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached context, a plain dialog is returned and none of the setup below
        // runs.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        isCancelable = false
        val dialog = MaterialDialog(context)
        val content = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_order, null, false)
        bindView(content)
        dialog.customView(view = content, noVerticalPadding = true)

        dialog.debouncingPositiveButton(R.string.dialog_confirm_order_confirm) {
            confirmAndClose(order)
        }
        dialog.negativeButton(android.R.string.cancel) {
            dialog.dismiss()
        }
        // Buttons no longer close the dialog on their own, so both handlers call dismiss
        // explicitly.
        dialog.noAutoDismiss()
        dialog.cancelOnTouchOutside(false)
        return dialog
    }
}

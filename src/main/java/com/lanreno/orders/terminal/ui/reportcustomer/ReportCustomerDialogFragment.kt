/*
 * Shows a dialog for reporting the customer of the order passed in through the arguments, built as
 * a MaterialDialog around an inflated layout. The order's status decides which layout is shown: a
 * list of reason chips, or a free-text reason only. All input goes to the view model, which
 * decides when reporting is allowed. The dialog then watches the report's progress to show a
 * loading overlay, disable cancelling and either close on success or stay open on failure.
 */
package com.lanreno.orders.terminal.ui.reportcustomer

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.customview.customView
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.ReportReason
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.afterTextChanged
import com.lanreno.orders.terminal.extensions.observeNotNull
import com.lanreno.orders.terminal.extensions.setText
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.util.appContext
import com.google.android.material.textfield.TextInputLayout
import java.util.NoSuchElementException

class ReportCustomerDialogFragment : DialogFragment() {

    companion object {
        private const val STATE_ORDER = "order"

        /**
         * The order is stored as a parcelable under STATE_ORDER; the lazy order property reads it
         * back and throws NoSuchElementException on first access if the fragment was created
         * without this method.
         */
        fun newInstance(order: CompleteOrder) = ReportCustomerDialogFragment().apply {
            arguments = bundleOf(STATE_ORDER to order)
        }
    }

    /**
     * The factory gets the order's status and this fragment; bindView restores the chip filter and
     * reason text from this view model when the dialog is built again.
     */
    internal val viewModel: ReportCustomerViewModel by viewModels {
        ReportCustomerViewModel.Factory(order.order.status, this)
    }

    internal val order: CompleteOrder by lazy {
        arguments?.getParcelable<CompleteOrder>(STATE_ORDER)
            ?: throw NoSuchElementException("Extra 'order' not found.")
    }

    /**
     * Lists only the reasons that fit the order's status, and passes each chip change to
     * applyFilter.
     */
    private val chipsAdapter: CustomerReportReasonAdapter by lazy {
        CustomerReportReasonAdapter(ReportReason.getForStatus(order.order.status)) { viewModel.applyFilter(it) }
    }

    /**
     * With no context attached, this falls back to the default dialog, on which the button getters
     * below return null.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = context?.let { context ->
        MaterialDialog(context).apply {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_report_customer, null, false)

            bindView(view)

            customView(view = view, noVerticalPadding = true)

            // The dialog is not closed here; the progress observer in bindView closes it once the
            // report succeeds.
            positiveButton(res = R.string.dialog_report_customer_action_report) {
                viewModel.report(order.order.customer)
            }

            negativeButton(res = android.R.string.cancel) {
                dismiss()
            }

            // Keeps the dialog open while the report runs, and blocks back presses and outside
            // taps so the request can't be left behind.
            noAutoDismiss()
            cancelable(false)

            // Enabled once the view model reports the form can be submitted
            getActionButton(WhichButton.POSITIVE).isEnabled = false
        }
    } ?: super.onCreateDialog(savedInstanceState)

    private fun bindView(root: View) {
        // For example, an order that is not processed shows reportWithoutChips and hides
        // reportWithChips; any other status shows the chips.
        val isNotProcessed = order.order.status.isNotProcessed

        root.findViewById<ConstraintLayout>(R.id.reportWithChips).apply {
            visibility = if (!isNotProcessed) View.VISIBLE else View.GONE
        }

        root.findViewById<ConstraintLayout>(R.id.reportWithoutChips).apply {
            visibility = if (isNotProcessed) View.VISIBLE else View.GONE
        }

        val customer = order.order.customer

        root.findViewById<TextView>(R.id.chipsTitle).apply {
            text = getString(R.string.dialog_report_customer_with_reasons_title, customer.name)
        }

        root.findViewById<TextView>(R.id.reasonsTitle).apply {
            text = getString(R.string.dialog_report_customer_without_reasons_title, customer.name)
        }

        root.findViewById<RecyclerView>(R.id.reasons).let { recycler ->
            val adapter = chipsAdapter.apply {
                setCheckedItems(viewModel.getFilter())
            }

            recycler.adapter = adapter
        }

        // Both text fields read and write the same reasonText, so whichever layout is visible
        // supplies the text the view model holds.
        root.findViewById<TextInputLayout>(R.id.otherReason).let { input ->
            input.setText(viewModel.reasonText)
            input.afterTextChanged { viewModel.reasonText = it.toString() }
        }

        root.findViewById<TextInputLayout>(R.id.reasonsText).let { input ->
            input.setText(viewModel.reasonText)
            input.afterTextChanged { viewModel.reasonText = it.toString() }
        }

        // Both observers use this fragment as their lifecycle owner, so they stop when it is
        // destroyed.
        viewModel.canBeSubmitted.observeNotNull(this) {
            positiveButton?.isEnabled = it
        }

        viewModel.progress.observeNotNull(this) { progress ->
            root.findViewById<FrameLayout>(R.id.loading).apply {
                visibility = if (progress == OperationProgress.Started) View.VISIBLE else View.GONE
            }

            // Cancel stays disabled only while the report is running, so the dialog can't be
            // closed mid-request.
            negativeButton?.isEnabled = progress != OperationProgress.Started

            when (progress) {
                is OperationProgress.Success -> {
                    Toast.makeText(appContext, R.string.dialog_report_customer_success, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                is OperationProgress.Failure -> {
                    // On failure the dialog stays open and the progress is reset, which leaves the
                    // report button usable for another attempt.
                    viewModel.clearProgress()
                    Toast.makeText(appContext, R.string.dialog_report_customer_failure, Toast.LENGTH_SHORT).show()
                }
                else -> {}
            }
        }
    }

    /**
     * Each read looks the button up on the current dialog, which is null before the dialog exists
     * or when it isn't a MaterialDialog.
     */
    private val negativeButton: Button?
        get() = (dialog as? MaterialDialog)?.getActionButton(WhichButton.NEGATIVE)

    private val positiveButton: Button?
        get() = (dialog as? MaterialDialog)?.getActionButton(WhichButton.POSITIVE)
}

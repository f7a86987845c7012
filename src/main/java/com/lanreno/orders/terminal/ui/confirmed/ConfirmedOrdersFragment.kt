/*
 * Lists confirmed orders with an OrderAdapter fed by ConfirmedOrdersViewModel.requestList. The
 * adapter's callbacks run the positive action through the activity-scoped MainViewModel, open the
 * denial or cancellation dialog, or open the report-customer dialog from the popup menu. Whether
 * item prices show is re-read from Preferences on each resume.
 */
package com.lanreno.orders.terminal.ui.confirmed

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.observeToView
import com.lanreno.orders.terminal.ui.MainViewModel
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import com.lanreno.orders.terminal.ui.denialcancellation.OrderDeniedCancelledDialogFragment
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment

class ConfirmedOrdersFragment : Fragment(R.layout.fragment_confirmed) {

    private val viewModel: ConfirmedOrdersViewModel by viewModels()
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * The adapter gets lambdas rather than views, so the list and empty view are looked up only
     * when needed; requireView throws if one runs while the fragment has no view.
     */
    private val adapter = OrderAdapter({ requireView().findViewById(R.id.list) }, { requireView().findViewById(R.id.empty) }, { order ->
        mainViewModel.setProcessingOrder(order)
        mainViewModel.handlePositiveActionForCurrentOrder()
    }, { order ->
        OrderDeniedCancelledDialogFragment.newInstance(order).show(childFragmentManager, null)
    }, ::onPopupItemSelected)

    private fun onPopupItemSelected(order: CompleteOrder, @IdRes itemID: Int) {
        if (itemID == R.id.actionReportCustomer) {
            ReportCustomerDialogFragment.newInstance(order).show(childFragmentManager, null)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, so a preference changed while this fragment was paused shows on
        // return.
        adapter.displayItemPrice = Preferences.displayItemsPrice
    }

    companion object {
        fun newInstance() = ConfirmedOrdersFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
        requireView().findViewById<TextView>(R.id.empty).setText(R.string.empty_confirmed)
        observeToView(viewModel.requestList) {
            // A null list is shown as empty rather than keeping the old rows.
            adapter.data = it ?: emptyList()
        }
    }
}

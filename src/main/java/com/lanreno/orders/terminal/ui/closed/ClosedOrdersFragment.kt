/*
 * Lists closed orders and lets the user narrow them by status. The view model's closedOrders feed
 * the list adapter, while the status adapter sends checked statuses back through applyFilter,
 * which switches the query and delivers a new list to the observer set up in onViewCreated. Each
 * order's popup menu can open the customer report dialog.
 */
package com.lanreno.orders.terminal.ui.closed

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.observeToView
import com.lanreno.orders.terminal.ui.common.adapter.ClosedOrdersAdapter
import com.lanreno.orders.terminal.ui.common.adapter.OrderStatusAdapter
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment

class ClosedOrdersFragment : Fragment(R.layout.fragment_closed) {

    private val viewModel by viewModels<ClosedOrdersViewModel>()

    /**
     * The views are looked up through lambdas on each use because the fragment has no view when
     * this field is set up, so these lambdas must only run while view is non-null.
     */
    private val adapter = ClosedOrdersAdapter({ view!!.findViewById<RecyclerView>(R.id.list) },
        { view!!.findViewById<TextView>(R.id.empty) }, this::onPopupItemSelected)

    /**
     * Only the report customer action is handled, and any other id is ignored.
     */
    private fun onPopupItemSelected(order: CompleteOrder, actionId: Int) {
        when (actionId) {
            R.id.actionReportCustomer -> {
                ReportCustomerDialogFragment.newInstance(order).show(childFragmentManager, null)
            }
        }
    }

    private val statusesAdapter = OrderStatusAdapter(ClosedOrdersViewModel.allStatuses, { statuses ->
        viewModel.applyFilter(statuses)
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        view.findViewById<TextView>(R.id.empty).setText(R.string.empty_closed)

        observeToView(viewModel.closedOrders) { data ->
            val orders = data.orEmpty()
            adapter.data = orders
            // Without an active filter, the filter bar is only shown when there is something to filter
            if (viewModel.filter.size == ClosedOrdersViewModel.allStatuses.size) {
                // With a narrowed filter, the bar keeps its current visibility, so an empty result
                // still leaves the controls to widen the filter.
                view.findViewById<LinearLayout>(R.id.filterContainer).visibility = if (orders.isNotEmpty()) View.VISIBLE else View.GONE
            }
        }

        view.findViewById<RecyclerView>(R.id.statusesList).apply {
            // The checked items come from the filter kept in saved state, so a restored filter
            // shows as selected.
            statusesAdapter.setCheckedItems(viewModel.filter)
            adapter = statusesAdapter
        }
    }

    companion object {
        fun newInstance(): ClosedOrdersFragment {
            return ClosedOrdersFragment()
        }
    }
}

/*
 * Shows the view model's orders in a RecyclerView and blinks a notification overlay when a list
 * update after the first one holds NEW orders and notifications are enabled. In every other case,
 * and when the overlay is tapped, the orders are acknowledged: the overlay hides, the new-order
 * notification stops and the view model marks them ACKNOWLEDGED. Adapter actions either open
 * dialogs on the child fragment manager or confirm the order through the activity-scoped
 * MainViewModel.
 */
package com.lanreno.orders.terminal.ui.neworders

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.observeToView
import com.lanreno.orders.terminal.extensions.onClick
import com.lanreno.orders.terminal.ui.MainViewModel
import com.lanreno.orders.terminal.ui.common.adapter.OrderAdapter
import com.lanreno.orders.terminal.ui.confirmorder.ConfirmOrderDialogFragment
import com.lanreno.orders.terminal.ui.denialcancellation.OrderDeniedCancelledDialogFragment
import com.lanreno.orders.terminal.ui.notification.NotificationService
import com.lanreno.orders.terminal.ui.reportcustomer.ReportCustomerDialogFragment

class NewOrdersFragment : Fragment(R.layout.fragment_new) {

	private val viewModel: NewOrdersViewModel by viewModels()
	private val mainViewModel: MainViewModel by activityViewModels()
	/**
	 * The first two arguments are lambdas, so requireView runs only when the adapter calls them,
	 * and it throws if the fragment has no view at that moment.
	 */
	private val adapter = OrderAdapter(
		{requireView().findViewById<RecyclerView>(R.id.list)},
		{requireView().findViewById<TextView>(R.id.empty)},
		{
			// With this preference set, confirming goes through a dialog; without it, the order is
			// confirmed at once.
			if (Preferences.attachConfirmationMessage) {
				ConfirmOrderDialogFragment.newInstance(it).show(childFragmentManager, null)
			}
			else
			{
				confirmOrder(it)
			}
		},
		{OrderDeniedCancelledDialogFragment.newInstance(it).show(childFragmentManager, null)},
		::onPopupItemSelected
	)

	private fun acknowledgeNewOrders()
	{
		// Clearing the animation stops the blink started in onViewCreated before the overlay is
		// hidden.
		requireView().findViewById<FrameLayout>(R.id.notificationOverlay).clearAnimation()
		requireView().findViewById<FrameLayout>(R.id.notificationOverlay).visibility = View.GONE
		NotificationService.stopNewOrderNotification()
		viewModel.acknowledgeNewOrders()
	}

	private fun confirmOrder(order: CompleteOrder)
	{
		// The order must be stored first, because confirmCurrentOrder takes no argument and works
		// on the stored order.
		mainViewModel.setProcessingOrder(order)
		mainViewModel.confirmCurrentOrder()
	}

	private fun onPopupItemSelected(order: CompleteOrder, itemId: Int) {
		when (itemId) {
			R.id.actionReportCustomer -> ReportCustomerDialogFragment.newInstance(order).show(childFragmentManager, null)
		}
	}

	override fun onResume() {
		super.onResume()
		// Read on each resume, so a changed price setting applies when the user returns to this
		// screen.
		adapter.displayItemPrice = Preferences.displayItemsPrice
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
		requireView().findViewById<TextView>(R.id.empty).setText(R.string.empty_new)

		observeToView(viewModel.requestList)
		{
			adapter.data = it ?: emptyList()
			// firstOrderLoad lives in the view model, so it survives configuration changes. For
			// example, if the first emission holds two NEW orders, they are acknowledged without
			// any blink.
			val firstLoad = viewModel.firstOrderLoad
			viewModel.firstOrderLoad = false

			// Blink the overlay for new orders unless this is the initial load; otherwise acknowledge them
			if (!firstLoad && it?.filter { it.order?.order?.status == OrderStatus.NEW }?.isNotEmpty() == true)
			{
				if (Preferences.showNotification)
				{
					requireView().findViewById<FrameLayout>(R.id.notificationOverlay).visibility = View.VISIBLE
					val animation = AnimationUtils.loadAnimation(view.context, R.anim.blink)
					requireView().findViewById<FrameLayout>(R.id.notificationOverlay).startAnimation(animation)
				}
				else
				{
					acknowledgeNewOrders()
				}
			}
			else
			{
				acknowledgeNewOrders()
			}
		}
		requireView().findViewById<FrameLayout>(R.id.notificationOverlay).onClick {
			acknowledgeNewOrders()
		}
	}

	companion object {
		fun newInstance(): NewOrdersFragment {
			return NewOrdersFragment()
		}
	}
}

/*
 * Shows the first pending new order from NotificationViewModel and lets the user postpone it, deny
 * it or confirm it, then reports how the confirmation went through dialogs. onCreate subscribes to
 * two streams: newOrders fills the screen and confirmationProgress drives the dialogs. A
 * confirmation either goes to MainActivity or runs here by setting viewModel.processingOrder and
 * calling confirmCurrentOrder. A successful confirmation then goes to sendOrderToLanreno, and
 * onActivityResult handles the result of that step. viewModel.processingOrder is the shared state:
 * it must be set before confirming, because the progress handlers and the activity result both
 * read it.
 */
package com.lanreno.orders.terminal.ui.notification

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.util.Linkify
import android.widget.FrameLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import androidx.core.view.isVisible
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.extensions.applyEach
import com.lanreno.orders.terminal.extensions.formatDisplayDateTime
import com.lanreno.orders.terminal.extensions.formatDisplayTime
import com.lanreno.orders.terminal.extensions.formatReadableDay
import com.lanreno.orders.terminal.extensions.observe
import com.lanreno.orders.terminal.extensions.observeNotNull
import com.lanreno.orders.terminal.extensions.onClick
import com.lanreno.orders.terminal.extensions.setDebouncingClickListener
import com.lanreno.orders.terminal.extensions.setTextOrHide
import com.lanreno.orders.terminal.extensions.showAllowingStateLoss
import com.lanreno.orders.terminal.helper.OrderHelper
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.ui.common.activity.BaseActivity
import com.lanreno.orders.terminal.ui.common.adapter.OrderItemAdapter
import com.lanreno.orders.terminal.ui.common.dialog.LanrenoOrderCreateFailedDialogFragment
import com.lanreno.orders.terminal.ui.iface.OrderPosIntegration
import com.lanreno.orders.terminal.util.LANRENO_ACTION_DELIVERY
import com.lanreno.orders.terminal.util.OrderNotifier.NotificationStatus
import com.lanreno.orders.terminal.util.PriceHelper
import com.lanreno.orders.terminal.util.REQUEST_CREATE_ORDER_IN_LANRENO
import com.lanreno.orders.terminal.util.isEmailAppInstalled
import com.lanreno.orders.terminal.util.isMapAppInstalled
import com.lanreno.orders.terminal.util.isPackageForActionInstalled
import com.lanreno.orders.terminal.util.isWebBrowserInstalled
import kotlinx.android.synthetic.main.activity_notification.*
import java.util.Calendar
import java.util.regex.Pattern

class NotificationActivity : BaseActivity(), OrderPosIntegration {

    /**
     * The view model comes from the viewModels delegate, so it is scoped to this activity and
     * keeps its order list and progress across configuration changes.
     */
    private val viewModel by viewModels<NotificationViewModel>()

    /**
     * This is the only confirmation dialog that can be open. onConfirmationProgressChanged
     * dismisses it and may replace it on every emission, so at most one is shown.
     */
    private var confirmationProgressDialog: MaterialDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        viewModel.newOrders.observeNotNull(this, ::onNewOrdersChanged)
        viewModel.confirmationProgress.observe(this, ::onConfirmationProgressChanged)
    }

    /**
     * An empty list closes the screen without animation. Otherwise the title uses the plural
     * resource with the count, so 3 orders picks the "other" form and inserts 3.
     */
    private fun onNewOrdersChanged(orders: List<CompleteOrder>) {
        if (orders.isEmpty()) {
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
            return
        }

        titleText.text = resources.getQuantityString(
                R.plurals.new_orders_notification_message,
                orders.size,
                orders.size
        )

        // Postponing only closes this screen and does not change any order.
        postpone.onClick { postponeNotification() }

        // only the first pending order is shown, as acknowledged
        val firstOrder = orders.first()
        // The status is changed on the in-memory object before binding, so the status label set in
        // bindOrderContent shows ACKNOWLEDGED.
        firstOrder.order.status = OrderStatus.ACKNOWLEDGED

        bindOrderContent(firstOrder)
    }

    /**
     * Fills every view for one order. The click listeners capture this order, so rebinding after a
     * list change replaces them with listeners for the new first order.
     */
    private fun bindOrderContent(order: CompleteOrder) {
        val orderTitle = if (order.order.type == OrderType.DELIVERY) {
            getString(R.string.new_orders_notification_subtitle_delivery)
        } else {
            // If pickup is null, the calendar is null, so empty date and time strings go into the
            // pickup subtitle.
            val calendar = order.order.pickup?.let { Calendar.getInstance().apply { time = it } }
            val pickupDate = calendar?.formatReadableDay().orEmpty()
            val pickupTime = calendar?.formatDisplayTime().orEmpty()
            getString(R.string.new_orders_notification_subtitle_pickup, pickupDate, pickupTime)
        }
        subtitleText.text = orderTitle

        // The button texts come from the ACKNOWLEDGED status set above. A null resource leaves the
        // text from the layout.
        OrderStatus.ACKNOWLEDGED.negativeActionTextRes?.let {
            negativeAction.setText(it)
        }

        negativeAction.setDebouncingClickListener {
            deny(order)
        }

        // The ACKNOWLEDGED status set above is what fills the button texts. resetOnFailure is
        // false on the first attempt and true only on the retry offered by the connection-error
        // dialog.
        positiveAction.setDebouncingClickListener {
            if (Preferences.attachConfirmationMessage) {
                confirmWithMessage(order)
            } else {
                viewModel.processingOrder = order
                viewModel.confirmCurrentOrder(resetOnFailure = false)
            }
        }

        OrderStatus.ACKNOWLEDGED.getPositiveActionTextRes(order.order.type)?.let {
            positiveAction.setText(it)
        }

        date.text = order.order.created.formatDisplayDateTime()
        status.setText(order.order.status.nameRes)
        tableName.setTextOrHide(order.order.tableName)
        popup.isVisible = false

        val customer = order.order.customer

        customerName.text = customer.name

        // Eat-in orders hide the email, phone and address rows. Other order types show each row
        // only when its value is not blank.
        if (order.order.type == OrderType.EAT_IN) {
            setOf(customerEmail, customerPhone, deliveryAddress).applyEach {
                isVisible = false
            }
        } else {

            // Email
            val email = customer.email
            if (!email.isNullOrBlank()) {
                customerEmail.text = email
                // An email link is added only when an app can handle it. Otherwise the address
                // stays plain text.
                if (isEmailAppInstalled()) {
                    LinkifyCompat.addLinks(customerEmail, Linkify.EMAIL_ADDRESSES)
                }
            }
            customerEmail.isVisible = email.isNullOrBlank().not()

            // Phone
            customerPhone.text = customer.phone
            customerPhone.isVisible = !customer.phone.isNullOrBlank()
            // The phone row is linked only when some app handles ACTION_DIAL.
            if (!customer.phone.isNullOrBlank() && isPackageForActionInstalled(Intent.ACTION_DIAL)) {
                LinkifyCompat.addLinks(customerPhone, Linkify.PHONE_NUMBERS)
            }

            // Address
            val address = order.order.deliveryAddress?.displayAddress
            if (address.isNullOrBlank()) {
                deliveryAddress.isVisible = false
            } else {
                deliveryAddress.isVisible = true
                deliveryAddress.text = address
                if (isMapAppInstalled()) {
                    // With DOTALL, ".*" matches the whole address, including line breaks, as one
                    // link, and the scheme prefix is put in front of it. For example, "1 Main St"
                    // becomes a link to geo:0,0?q=1 Main St.
                    val pattern = Pattern.compile(".*", Pattern.DOTALL)
                    LinkifyCompat.addLinks(deliveryAddress, pattern, "geo:0,0?q=")
                } else if (isWebBrowserInstalled()) {
                    val pattern = Pattern.compile(".*", Pattern.DOTALL)
                    LinkifyCompat.addLinks(deliveryAddress, pattern, "https://maps.google.com/?q=")
                }
            }

            // Link style
            val color = ContextCompat.getColor(this, R.color.material_amber_900)
            deliveryAddress.setLinkTextColor(color)
            customerEmail.setLinkTextColor(color)
            customerPhone.setLinkTextColor(color)
        }

        items.adapter = OrderItemAdapter(order.orderItems, Preferences.displayItemsPrice)

        totalPrice.text = PriceHelper.formatPrice(order.order.totalPrice)

        note.text = order.order.note
        // A null note compares as null == true, which is false, so the note wrapper is hidden.
        noteWrapper.isVisible = order.order.note?.isNotBlank() == true

        orderContent.isVisible = true

        // The card height is reset to wrap content and a new layout is requested, so the card
        // resizes to fit this order's content.
        contentCard.run { layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT }
        contentCard.requestLayout()

        // Orders with online payment info get the highlight colour. All others are reset to white,
        // because a rebind may follow a highlighted order.
        val hasOnlinePaymentInfo = order.order.onlinePaymentInfo != null
        onlinePaymentWrapper.isVisible = hasOnlinePaymentInfo
        if (hasOnlinePaymentInfo) {
            orderItemCard.setCardBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.cardHighlight
                )
            )
        } else {
            orderItemCard.setCardBackgroundColor(Color.WHITE)
        }
    }

    /**
     * Confirming with a message is handed over to MainActivity together with the order, and this
     * screen closes without animation.
     */
    private fun confirmWithMessage(order: CompleteOrder) {
        startActivity(MainActivity.confirmOrderIntent(this, order))
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    private fun deny(order: CompleteOrder) {
        startActivity(MainActivity.denyOrderIntent(this, order))
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    /**
     * Both conditions must hold: an app must handle the delivery action and the preference must
     * say the connection is active. The value is computed again on every read.
     */
    private val shouldSendToLanreno: Boolean
        get() = isPackageForActionInstalled(LANRENO_ACTION_DELIVERY)
                && Preferences.lanrenoConnected

    /**
     * The previous dialog is always dismissed and dropped first, so every state starts with no
     * dialog open.
     */
    private fun onConfirmationProgressChanged(progress: OperationProgress<NotificationStatus>?) {
        confirmationProgressDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        confirmationProgressDialog = null

        when (progress) {

            is OperationProgress.Started -> {
                confirmationProgressDialog = showNotificationProgressDialog(
                        orderStatus = OrderStatus.CONFIRMED
                )
            }

            is OperationProgress.Failure -> {
                // If no order is being processed, a failure shows no dialog.
                viewModel.processingOrder?.let { order ->
                    confirmationProgressDialog = showNotificationFailedOtherErrorDialog(
                            order = order,
                            newStatus = OrderStatus.CONFIRMED,
                            cause = progress.cause,
                            onPositiveClick = { viewModel.clearConfirmationProgress() }
                    )
                }
            }

            is OperationProgress.Success -> {
                when (val status = progress.result) {

                    NotificationStatus.Success -> {
                        // processingOrder is not cleared here. It stays set until
                        // sendOrderToLanreno or onActivityResult clears it.
                        viewModel.clearConfirmationProgress()

                        viewModel.processingOrder?.let { order ->
                            sendOrderToLanreno(order)
                        }
                    }

                    is NotificationStatus.ConnectionError -> {
                        // Retry confirms the same processingOrder again. The negative button only
                        // clears the progress.
                        confirmationProgressDialog = showConfirmationFailedConnectionErrorDialog(
                                orderStatus = OrderStatus.CONFIRMED,
                                cause = status.cause,
                                onPositiveClick = { viewModel.confirmCurrentOrder(resetOnFailure = true) },
                                onNegativeClick = { viewModel.clearConfirmationProgress() }
                        )
                    }

                    is NotificationStatus.ApiError -> {
                        // This return leaves the whole handler, so with no processing order no
                        // dialog is shown.
                        val order = viewModel.processingOrder ?: return
                        confirmationProgressDialog = showConfirmationFailedApiErrorDialog(
                                order = order,
                                newStatus = OrderStatus.CONFIRMED,
                                cause = status.cause,
                                onPositiveClick = { viewModel.clearConfirmationProgress() }
                        )
                    }

                    is NotificationStatus.OtherError -> {
                        viewModel.processingOrder?.let { order ->
                            confirmationProgressDialog = showNotificationFailedOtherErrorDialog(
                                    order = order,
                                    newStatus = OrderStatus.CONFIRMED,
                                    cause = status.cause,
                                    onPositiveClick = { viewModel.clearConfirmationProgress() }
                            )
                        }
                    }
                }
            }
            else -> {}
        }
    }

    private fun postponeNotification() {
        finish()
        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    /**
     * If the order cannot be sent, processingOrder is cleared at once. Otherwise it stays set
     * until onActivityResult reports the outcome.
     */
    override fun sendOrderToLanreno(order: CompleteOrder) {
        if (shouldSendToLanreno) {
            OrderHelper.createOrderInPos(order, this)
        } else {
            viewModel.clearProcessingOrder()
        }
    }

    /**
     * Reports the failed creation to OrderHelper, keyed by the order id.
     */
    override fun notifyOrderCreateFailed(orderId: String) {
        OrderHelper.notifyOrderCreateFailed(orderId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only REQUEST_CREATE_ORDER_IN_LANRENO is handled here. Other results go straight to super.
        if (requestCode == REQUEST_CREATE_ORDER_IN_LANRENO) {
            // Only RESULT_OK and RESULT_CANCELED are handled. Any other result code leaves
            // processingOrder set.
            when (resultCode) {
                Activity.RESULT_OK -> {
                    viewModel.clearProcessingOrder()
                }
                Activity.RESULT_CANCELED -> {
                    val order = viewModel.processingOrder
                    // A cancelled result reports the failure and clears processingOrder before
                    // showing the dialog. The dialog can be shown even after the state has been
                    // saved, since results may arrive around state saving.
                    if (order != null) {
                        notifyOrderCreateFailed(order.order.id)
                        viewModel.clearProcessingOrder()
                        val dialog = LanrenoOrderCreateFailedDialogFragment.newInstance(order)
                        dialog.showAllowingStateLoss(supportFragmentManager)
                    }
                }
            }
        }
        // super is called for every result, including the one handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }
}

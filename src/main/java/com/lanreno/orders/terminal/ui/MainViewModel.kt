/*
 * Holds the UI state of the order terminal: connectivity, unread messages, new orders, a one-off
 * version check, and the status change of the order being processed. The processing order, its
 * target status, both messages and the notification progress are kept in SavedStateHandle, so they
 * survive the process being recreated. An action method works out the next status, stores it, sets
 * progress to Started and logs analytics. notifyOrder then sends the change on the IO dispatcher
 * and posts Success or Failure back on Main. Progress must be reset to Idle through
 * cleanupAfterNotification before another action is accepted.
 */
package com.lanreno.orders.terminal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.data.obj.VersionCheckResponse
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.util.Analytics
import com.lanreno.orders.terminal.util.ConnectivityManager
import com.lanreno.orders.terminal.util.OrderNotifier
import com.lanreno.orders.terminal.util.OrderNotifier.NotificationStatus
import com.lanreno.orders.terminal.util.Urls
import com.lanreno.orders.terminal.util.get
import com.lanreno.orders.terminal.util.json
import com.lanreno.orders.terminal.util.messageDao
import com.lanreno.orders.terminal.util.orderRepository
import kotlin.concurrent.thread
import java.util.NoSuchElementException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class MainViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    companion object {
        private const val STATE_ORDER = "order"
        private const val STATE_CONFIRMATION_PROGRESS = "confirmation_progress"
        private const val STATE_CONFIRMATION_MESSAGE = "confirmation_message"
        private const val STATE_CANCELLATION_MESSAGE = "cancellation_message"
        private const val STATE_NEW_STATUS = "new_status"
    }

    /**
     * recheckConnectionStatus runs only for its side effect; let throws its result away and
     * exposes ConnectivityManager.sqsAlive instead.
     */
    val sqsAlive: LiveData<Boolean> = ConnectivityManager.recheckConnectionStatus().let { ConnectivityManager.sqsAlive }
    /**
     * Unread messages are filtered a second time to drop those already marked shown, so observers
     * get only messages not yet displayed.
     */
    val unreadMessages: LiveData<List<Message>> = messageDao.getAllUnread().map { messages -> messages.filterNot { it.shown } }

    private val _newVersionCheck: MutableLiveData<VersionCheckResponse?> =
        MutableLiveData<VersionCheckResponse?>().apply { postValue(null) }
    val newVersionCheck: LiveData<VersionCheckResponse?>
        get() = _newVersionCheck

    val newOrders: LiveData<List<Order>> = orderRepository.loadNewOrders()

    /**
     * Uses the same key as the private getter and setter, so every setCurrentConfirmationProgress
     * call shows up here; Idle is the default when nothing is stored.
     */
    val notificationProgress: LiveData<OperationProgress<NotificationStatus>> = savedStateHandle.getLiveData(
        STATE_CONFIRMATION_PROGRESS, OperationProgress.Idle
    )

    init {
        // Started only after _newVersionCheck is set up, so the background result can be posted safely.
        thread {
            // Only the second component of get's result is used; it is logged and passed to
            // postValue, because this code runs on a worker thread.
            val (_, response) = get(Urls.versionCheck) {
                json.decodeFromString(VersionCheckResponse.serializer(), it.string())
            }
            Timber.v("Received response: [%s]", response)
            _newVersionCheck.postValue(response)
        }
    }

    /**
     * Falls back to Idle, like notificationProgress, so an empty state counts as "not busy" in the
     * guards of the action methods.
     */
    private fun getCurrentConfirmationProgress(): OperationProgress<NotificationStatus> {
        return savedStateHandle[STATE_CONFIRMATION_PROGRESS] ?: OperationProgress.Idle
    }

    private fun setCurrentConfirmationProgress(value: OperationProgress<NotificationStatus>) {
        savedStateHandle[STATE_CONFIRMATION_PROGRESS] = value
    }

    fun getNewStatus(): OrderStatus? {
        return savedStateHandle[STATE_NEW_STATUS]
    }

    private fun setNewStatus(value: OrderStatus) {
        savedStateHandle[STATE_NEW_STATUS] = value
    }

    /**
     * Returning to Idle re-enables both action methods after a Success or Failure.
     */
    fun cleanupAfterNotification() {
        setCurrentConfirmationProgress(OperationProgress.Idle)
    }

    fun clearNewVersionStatus() {
        _newVersionCheck.postValue(null)
    }

    /**
     * Notification progress is left as it is; only cleanupAfterNotification resets it.
     */
    fun clearProcessingOrder() {
        savedStateHandle.remove<CompleteOrder>(STATE_ORDER)
        savedStateHandle.remove<OrderStatus>(STATE_NEW_STATUS)
        savedStateHandle.remove<String>(STATE_CONFIRMATION_MESSAGE)
        savedStateHandle.remove<String>(STATE_CANCELLATION_MESSAGE)
    }

    fun confirmCurrentOrder() {
        handlePositiveActionForCurrentOrder(OrderStatus.CONFIRMED)
    }

    fun denyOrCancelCurrentOrder() {
        // Ignore the request while a notification is already in progress.
        if (getCurrentConfirmationProgress() != OperationProgress.Idle) return

        val order = getProcessingOrder()
        if (order == null) {
            Bugsnag.notify(NoSuchElementException("Trying to deny/cancel null order here."))
            return
        }

        // next(false, type) gives the negative transition. If it returns null, nothing happens and
        // progress stays Idle.
        val newStatus = order.order.status.next(false, order.order.type)
        if (newStatus != null) {
            setNewStatus(newStatus)
            setCurrentConfirmationProgress(OperationProgress.Started)
            when {
                // Any target status other than DENIED is logged as a cancel.
                getNewStatus() == OrderStatus.DENIED -> Analytics.logEvent(Analytics.Event.EVENT_ORDER_DENY)
                else -> Analytics.logEvent(Analytics.Event.EVENT_ORDER_CANCEL)
            }
            notifyOrder(order, newStatus, getCancellationMessage() ?: "")
        }
    }

    fun getCancellationMessage(): String? {
        return savedStateHandle[STATE_CANCELLATION_MESSAGE]
    }

    fun getConfirmationMessage(): String {
        // A message stored in state comes first. Without one, the preference text is used only
        // when attachConfirmationMessage is true, and otherwise the result is "". For example,
        // with no stored message and the flag false, the result is "".
        val customConfirmationMessage =
            savedStateHandle.get<String?>(STATE_CONFIRMATION_MESSAGE) ?: when (Preferences.attachConfirmationMessage) {
                true -> Preferences.confirmationMessage
                else -> null
            }
        return customConfirmationMessage ?: ""
    }

    fun getProcessingOrder(): CompleteOrder? {
        return savedStateHandle[STATE_ORDER]
    }

    private fun notifyOrder(order: CompleteOrder, newStatus: OrderStatus, message: String = "", extendedMessage: String = "") {
        // runCatching turns any exception from the notifier or from save into a Failure progress,
        // so the UI never stays stuck on Started.
        viewModelScope.launch(Dispatchers.IO) {
            runCatching {
                val result = OrderNotifier.notifyOrder(order, newStatus, message, extendedMessage)
                // The order changes status locally and is persisted only on
                // NotificationStatus.Success. Other results still arrive as
                // OperationProgress.Success(result), so observers must look at result.
                if (result == NotificationStatus.Success) {
                    order.order.status = newStatus
                    order.save()
                }
                // The saved state is written on the Main dispatcher.
                launch(Dispatchers.Main) { setCurrentConfirmationProgress(OperationProgress.Success(result)) }
            }.onFailure { cause ->
                Bugsnag.notify(cause)
                launch(Dispatchers.Main) { setCurrentConfirmationProgress(OperationProgress.Failure(cause)) }
            }
        }
    }

    /**
     * A non-null override skips the status's own next rule; confirmCurrentOrder uses this to force
     * CONFIRMED.
     */
    fun handlePositiveActionForCurrentOrder(newStatusOverride: OrderStatus? = null) {
        // Ignore the request while a notification is already in progress.
        if (getCurrentConfirmationProgress() != OperationProgress.Idle) return

        val order = getProcessingOrder()
        if (order == null) {
            Bugsnag.notify(NoSuchElementException("Trying to handle positive action ($newStatusOverride) null order here."))
            return
        }

        val newStatus = newStatusOverride ?: order.order.status.next(true, order.order.type)
        if (newStatus != null) {
            setNewStatus(newStatus)
            // Target statuses not listed here log no event but are still sent.
            val analyticsEvent = when (getNewStatus()) {
                OrderStatus.CONFIRMED -> Analytics.Event.EVENT_ORDER_CONFIRM
                OrderStatus.READY_TO_PICKUP -> Analytics.Event.EVENT_ORDER_READY_TO_PICKUP
                OrderStatus.READY_FOR_DELIVERY -> Analytics.Event.EVENT_ORDER_READY_FOR_DELIVERY
                OrderStatus.ON_DELIVERY -> Analytics.Event.EVENT_ORDER_ON_DELIVERY
                OrderStatus.DONE -> Analytics.Event.EVENT_ORDER_CLOSE
                else -> null
            }
            setCurrentConfirmationProgress(OperationProgress.Started)
            analyticsEvent?.let { Analytics.logEvent(it) }
            // The confirmation message is attached as extendedMessage only when the target is
            // CONFIRMED.
            notifyOrder(order,
                        newStatus,
                        extendedMessage = if (getNewStatus() == OrderStatus.CONFIRMED) getConfirmationMessage() else "")
        }
    }

    /**
     * Unlike the action methods, this does not check for Idle first; it resends the status stored
     * by the last action.
     */
    fun retryLastNotification() {
        val order = getProcessingOrder()
        if (order == null) {
            Bugsnag.notify(NoSuchElementException("Trying to retry last notification on null order here."))
            return
        }

        val newStatus = getNewStatus()
        // With no stored status there is nothing to resend, so the failure is reported through
        // progress as well as to Bugsnag.
        if (newStatus == null) {
            val exception = IllegalStateException("newStatus is null for orderId ${order.order.id}.")
            Bugsnag.notify(exception)
            setCurrentConfirmationProgress(OperationProgress.Failure(exception))
            return
        }

        setCurrentConfirmationProgress(OperationProgress.Started)
        // Both messages are sent whatever the status. getConfirmationMessage may still return the
        // preference text here.
        notifyOrder(order, newStatus, message = getCancellationMessage() ?: "", extendedMessage = getConfirmationMessage())
    }

    fun setCancellationMessage(value: String?) {
        savedStateHandle[STATE_CANCELLATION_MESSAGE] = value
    }

    fun setConfirmationMessage(value: String) {
        savedStateHandle[STATE_CONFIRMATION_MESSAGE] = value
    }

    /**
     * The order is kept in saved state, so CompleteOrder has to be a type that SavedStateHandle
     * can store.
     */
    fun setProcessingOrder(order: CompleteOrder) {
        savedStateHandle[STATE_ORDER] = order
    }
}

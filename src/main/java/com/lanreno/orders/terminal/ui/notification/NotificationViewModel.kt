/*
 * Holds the state of the new-orders screen: the live list of new orders, the order being confirmed
 * and the confirmation progress, the latter two kept in SavedStateHandle so they survive process
 * recreation. Set `processingOrder` before calling `confirmCurrentOrder`, which sends the
 * confirmation on the IO dispatcher and posts the outcome back on the main thread. The UI watches
 * `confirmationProgress`, which reflects every write to the same key, and resets it with
 * `clearConfirmationProgress`.
 */
package com.lanreno.orders.terminal.ui.notification

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.obj.CompleteOrder
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.util.Analytics
import com.lanreno.orders.terminal.util.OrderNotifier
import com.lanreno.orders.terminal.util.orderDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.NoSuchElementException

class NotificationViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {
    val newOrders: LiveData<List<CompleteOrder>> = orderDao.newOrdersByPickup()

    /**
     * Writes go through SavedStateHandle.set, which also updates the LiveData from getLiveData, so
     * they must happen on the main thread; hence the Main launches below.
     */
    private var currentConfirmationProgress: OperationProgress<OrderNotifier.NotificationStatus>
        get() = savedStateHandle.get<OperationProgress<OrderNotifier.NotificationStatus>>(STATE_CONFIRMATION_PROGRESS) ?: OperationProgress.Idle
        set(value) = savedStateHandle.set(STATE_CONFIRMATION_PROGRESS, value)

    val confirmationProgress: LiveData<OperationProgress<OrderNotifier.NotificationStatus>> =
        savedStateHandle.getLiveData(STATE_CONFIRMATION_PROGRESS, OperationProgress.Idle)

    fun clearConfirmationProgress() {
        currentConfirmationProgress = OperationProgress.Idle
    }

    var processingOrder
        get() = savedStateHandle.get<CompleteOrder?>(STATE_ORDER)
        set(value) = savedStateHandle.set(STATE_ORDER, value)

    fun clearProcessingOrder() {
        savedStateHandle.remove<CompleteOrder>(STATE_ORDER)
    }

    fun confirmCurrentOrder(resetOnFailure: Boolean) {
        // Runs only from Idle unless `resetOnFailure` forces it: after a Failure, a call with
        // false does nothing, while a call with true starts again.
        if (resetOnFailure || currentConfirmationProgress == OperationProgress.Idle) {
            val order = processingOrder
            if (order != null) {
                currentConfirmationProgress = OperationProgress.Started
                Analytics.logEvent(Analytics.Event.EVENT_ORDER_CONFIRM)

                viewModelScope.launch(Dispatchers.IO) {
                    try {
                        val status = OrderStatus.CONFIRMED
                        val notificationStatus = OrderNotifier.notifyOrder(order, status)
                        // Only a Success status marks the order CONFIRMED and saves it; any other
                        // status still ends as a Success progress wrapping that status, and
                        // Failure means only a thrown exception.
                        if (notificationStatus == OrderNotifier.NotificationStatus.Success) {
                            order.order.status = status
                            order.save()
                        }
                        launch(Dispatchers.Main) {
                            currentConfirmationProgress = OperationProgress.Success(notificationStatus)
                        }
                    } catch (e: Throwable) {
                        Bugsnag.notify(e)
                        launch(Dispatchers.Main) {
                            currentConfirmationProgress = OperationProgress.Failure(e)
                        }
                    }
                }
            } else {
                // With no order set, nothing is launched and the progress stays as it was.
                Bugsnag.notify(NoSuchElementException("Trying to confirm null order here."))
            }
        }
    }

    companion object {
        private const val STATE_ORDER = "order"
        private const val STATE_CONFIRMATION_PROGRESS = "confirmation_progress"
    }
}

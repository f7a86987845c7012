/*
 * Backs a screen for reporting a customer. The order status, the chosen report reasons and the
 * free reason text are kept in a SavedStateHandle, so they survive process recreation. Reason and
 * text changes flow as LiveData into a mediator that decides whether submission is allowed.
 * Progress feeds the same mediator, so submission stays blocked while a report is running.
 * report() marks progress Started on the main thread, then checks the input on a worker thread,
 * posts a JSON request and ends in Idle, Failure or Success.
 */
package com.lanreno.orders.terminal.ui.reportcustomer

import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.lanreno.orders.terminal.data.entity.Customer
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.enumerate.ReportReason
import com.lanreno.orders.terminal.data.obj.ReportCustomerRequest
import com.lanreno.orders.terminal.obj.OperationProgress
import com.lanreno.orders.terminal.util.Urls
import com.lanreno.orders.terminal.util.json
import com.lanreno.orders.terminal.util.jsonBody
import com.lanreno.orders.terminal.util.post
import kotlin.concurrent.thread
import timber.log.Timber

class ReportCustomerViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    companion object {
        private const val STATE_ORDER_STATUS = "order_status"
        private const val STATE_REASONS = "reasons"
        private const val STATE_REASON_TEXT = "reason_text"
    }

    /**
     * Falls back to NEW when the handle holds no status id.
     */
    private val orderStatus: OrderStatus
        get() = savedStateHandle.get<Int>(STATE_ORDER_STATUS)?.let { OrderStatus.from(it) }
            ?: OrderStatus.NEW

    val shouldShowChips: Boolean
        get() = !orderStatus.isNotProcessed

    /**
     * Reasons are stored as an array of reason ids; a missing or null array becomes an empty list.
     */
    private val filterLiveData = Transformations.map(
        savedStateHandle.getLiveData<Array<Int>?>(STATE_REASONS)
    ) { it?.map { i -> ReportReason.from(i) } ?: emptyList() }

    fun applyFilter(reasons: List<ReportReason>) {
        // Writing this key also pushes the new list through filterLiveData, so canBeSubmitted is
        // computed again.
        savedStateHandle.set(STATE_REASONS, reasons.map { it.id }.toTypedArray())
    }

    /**
     * Reads the handle directly instead of filterLiveData, so report() can call it from its worker
     * thread without an observer.
     */
    fun getFilter(): List<ReportReason> =
        savedStateHandle.get<Array<Int>?>(STATE_REASONS)?.map { ReportReason.from(it) }
            ?: emptyList()

    private val reasonTextLiveData = savedStateHandle.getLiveData<String?>(STATE_REASON_TEXT)
    var reasonText: String?
        get() = savedStateHandle.get<String?>(STATE_REASON_TEXT)
        set(value) {
            // Null assignments are ignored, so the stored text can never be reset to null through
            // this setter.
            if (value != null) {
                savedStateHandle.set(STATE_REASON_TEXT, value)
            }
        }

    /**
     * postValue delivers Idle only once the main looper runs, so progress.value can still be null
     * just after construction.
     */
    private val _progress = MutableLiveData<OperationProgress<String>>().apply {
        postValue(OperationProgress.Idle)
    }
    val progress: LiveData<OperationProgress<String>> = _progress

    fun clearProgress() {
        _progress.postValue(OperationProgress.Idle)
    }

    private val _canBeSubmitted: LiveData<Boolean>
    val canBeSubmitted: LiveData<Boolean>

    init {
        _canBeSubmitted = MediatorLiveData<Boolean>().apply {
            var progressValue: OperationProgress<String>? = null
            var filterValue: List<ReportReason>? = null
            var reasonTextValue: String? = null

            fun update() {
                // Example: with chips shown, a filter of [NONE] and the text "  " gives false,
                // while a filter starting with any other reason gives true whatever the text.
                // Without chips, only non-blank text counts. While progress is Started, the result
                // is always false.
                var result = progressValue != OperationProgress.Started
                if (result) {
                    result = if (shouldShowChips) {
                        if (filterValue.isNullOrEmpty() || filterValue!![0] == ReportReason.NONE) {
                            reasonTextValue?.isNotBlank() == true
                        } else {
                            true
                        }
                    } else {
                        reasonTextValue?.isNotBlank() == true
                    }
                }
                postValue(result)
            }

            addSource(filterLiveData) { newFilter ->
                filterValue = newFilter
                update()
            }

            addSource(reasonTextLiveData) { newReasonText ->
                reasonTextValue = newReasonText
                update()
            }

            addSource(progress) { newProgress ->
                progressValue = newProgress
                update()
            }
        }

        // Drops repeated equal results, so observers see only real changes.
        canBeSubmitted = Transformations.distinctUntilChanged(_canBeSubmitted)
    }

    fun report(customer: Customer) {
        // A report already in flight is not started twice.
        if (progress.value == OperationProgress.Started) return
        // Set at once on the main thread, so a second tap before any posted value arrives is
        // ignored too.
        _progress.value = OperationProgress.Started

        thread {
            val reasonFilter = getFilter()
            val text = reasonText.orEmpty()
            // An empty filter with blank text is rejected, and progress goes back to Idle so the
            // user can try again.
            if (reasonFilter.isEmpty() && text.isBlank()) {
                Timber.w("Reason was neither selected nor written.")
                clearProgress()
                return@thread
            }
            // This also covers a filter that holds only NONE.
            if (!reasonFilter.any { it != ReportReason.NONE } && text.isBlank()) {
                Timber.w("Reason was neither selected nor written.")
                clearProgress()
                return@thread
            }

            _progress.postValue(OperationProgress.Started)

            // The request carries the first reason other than NONE, or null when there is none, in
            // which case the text alone explains the report.
            val data = ReportCustomerRequest(
                customer,
                text,
                reasonFilter.find { reason -> reason != ReportReason.NONE },
                orderStatus,
            )
            val requestParams = json.encodeToString(ReportCustomerRequest.serializer(), data)
            // component1 gives the error part of the result; null means the post succeeded.
            val error = post(Urls.reportCustomer, jsonBody(requestParams)).component1()
            error?.let { e ->
                _progress.postValue(OperationProgress.Failure(e))
                return@thread
            }
            _progress.postValue(OperationProgress.Success(""))
        }
    }

    /**
     * The order status id is passed as default arguments, so the handle holds it on first
     * creation.
     */
    class Factory(
        orderStatus: OrderStatus,
        owner: SavedStateRegistryOwner,
    ) : AbstractSavedStateViewModelFactory(owner, bundleOf(STATE_ORDER_STATUS to orderStatus.id)) {

        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T {
            // The model class asked for is not checked; this factory always builds a
            // ReportCustomerViewModel.
            @Suppress("UNCHECKED_CAST")
            return ReportCustomerViewModel(handle) as T
        }
    }
}

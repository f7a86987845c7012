package com.lanreno.orders.terminal.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.lanreno.orders.terminal.helper.ConnectionHelper

object ConnectivityManager {
    /**
     * SQS counts as unavailable from the second recorded error on: 0 or 1 errors keep it
     * available, 2 or more do not.
     */
    private const val SQS_ERROR_COUNT_THRESHOLD = 2

    private val connectionConnected: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
        .also { it.postValue(true) }

    private val sqsErrorCount: MutableLiveData<Int> = MutableLiveData<Int>()
        .also { it.postValue(0) }

    /**
     * The count itself, kept here as [sqsErrorCount]'s value lags behind the values posted to it.
     */
    private var sqsErrors = 0

    /**
     * Whether the count of failures indicates that SQS is available / working.
     */
    private val sqsAvailable: LiveData<Boolean> =
        Transformations.map(Transformations.distinctUntilChanged(sqsErrorCount)) {
            (it ?: 0) < SQS_ERROR_COUNT_THRESHOLD
        }

    /**
     * False while there is no connection, otherwise follows [sqsAvailable].
     */
    val sqsAlive: LiveData<Boolean> =
        Transformations.switchMap(connectionConnected) {
            if (it == null || !it) {
                // A new source holding false, so observers see false while disconnected instead of
                // the last SQS availability.
                MutableLiveData<Boolean>().apply { postValue(false) }
            } else {
                sqsAvailable
            }
        }


    @Synchronized
    fun clearSqsErrorCount() {
        sqsErrors = 0
        sqsErrorCount.postValue(0)
    }

    fun connectionChanged() {
        recheckConnectionStatus()
        // Errors counted on the previous connection must not keep SQS marked unavailable on the
        // new one.
        clearSqsErrorCount()
    }

    @Synchronized
    fun increaseSqsErrorCount() {
        sqsErrorCount.postValue(++sqsErrors)
    }

    fun recheckConnectionStatus() = connectionConnected.postValue(
            ConnectionHelper.isConnected(appContext)
    )
}

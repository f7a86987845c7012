/*
 * Base for SQS tasks run by InfiniteTask: subclasses implement work() returning a Long, and the
 * vararg work wraps that call with error handling. On success the connectivity SQS error count is
 * cleared. A failure is logged, reported as an error status and followed by sleep() before the
 * call yields 0.
 */
package com.lanreno.orders.terminal.sqs

import com.lanreno.orders.terminal.util.ConnectivityManager
import java.io.IOException
import java.net.SocketTimeoutException
import timber.log.Timber

abstract class BaseSQSTask : InfiniteTask<Void?, Long> {

    @Throws(Exception::class)
    abstract fun work(): Long

    constructor(
        terminateController: InfiniteTask.InfiniteTaskController?,
        startTaskOnlyWhenVisible: Boolean) :
            super(terminateController, startTaskOnlyWhenVisible)

    constructor(startTaskOnlyWhenVisible: Boolean) : super(startTaskOnlyWhenVisible)

    constructor(terminateController: InfiniteTask.InfiniteTaskController?) : super(terminateController)

    override fun work(vararg params: Void?): Long? {
        return try {
            val time = work()
            ConnectivityManager.clearSqsErrorCount()
            time
        } catch (e: Exception) {
            // TerminateException is rethrown before any logging, status, sleep or error counting.
            if (e is InfiniteTask.TerminateException) {
                throw e
            }
            if (e !is SocketTimeoutException) {
                Timber.e(e)
            } else {
                Timber.v(e)
            }
            setStatus(SyncStatusEvent.error(e))
            sleep()
            // SocketTimeoutException is an IOException, so timeouts also raise the count, while
            // any other exception resets it.
            if (e is IOException) {
                ConnectivityManager.increaseSqsErrorCount()
            } else {
                ConnectivityManager.clearSqsErrorCount()
            }
            0L
        }
    }

    fun setStatus(status: SyncProgressStatus) {
        setStatus(SyncStatusEvent(status))
    }

    fun setStatus(status: SyncStatusEvent) {}

    class SQSProcessException(message: String?) : Exception(message)
}

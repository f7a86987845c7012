package com.lanreno.orders.terminal.sqs

import android.os.AsyncTask

/**
 * An AsyncTask whose background work runs in a loop. A task given an [InfiniteTaskController] is
 * indefinite: it repeats [work] (sleeping between cycles when auto sleep is on) until it is
 * cancelled or [work] throws [TerminateException]. A task without a controller runs [work] once.
 */
@Suppress("DEPRECATION")
abstract class InfiniteTask<Params, Result> : AsyncTask<Params, Void?, Result> {

    /**
     * The owner of an indefinite task, such as the service that starts it and cancels it when it is
     * destroyed.
     */
    interface InfiniteTaskController

    /**
     * Thrown from [work] or [sleep] to end the loop; the task then finishes with the last result.
     */
    class TerminateException : RuntimeException()

    private val mController: InfiniteTaskController?
    private var mAutoSleep = false
    private val mSleepLock = Object()

    /**
     * Milliseconds [sleep] waits; one minute until the owner sets another interval.
     */
    @JvmField
    protected var mSleepInterval: Long = DEFAULT_SLEEP_INTERVAL

    /**
     * [startTaskOnlyWhenVisible] is accepted for the callers' sake; nothing in the app asks the
     * loop to wait for a visible screen, so it does not change how the task runs.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(controller: InfiniteTaskController?, startTaskOnlyWhenVisible: Boolean) : super() {
        mController = controller
    }

    constructor(startTaskOnlyWhenVisible: Boolean) : this(null, startTaskOnlyWhenVisible)

    constructor(controller: InfiniteTaskController?) : this(controller, false)

    /**
     * One cycle of the loop, run on the background thread.
     */
    protected abstract fun work(vararg params: Params): Result?

    /**
     * True when the task has a controller and so loops until cancelled.
     */
    val isIndefinite: Boolean
        get() = mController != null

    /**
     * With auto sleep on, an indefinite task sleeps for the sleep interval after each cycle.
     */
    fun setAutoSleep(autoSleep: Boolean) {
        mAutoSleep = autoSleep
    }

    /**
     * A new interval also wakes a task sleeping in [sleep], so its next cycle starts at once.
     */
    open fun setSleepInterval(interval: Long) {
        synchronized(mSleepLock) {
            mSleepInterval = interval
            mSleepLock.notifyAll()
        }
    }

    /**
     * Waits for the sleep interval, or less when woken by [setSleepInterval] or [cancel].
     * A cancelled task throws [TerminateException] instead of sleeping.
     */
    open fun sleep() {
        if (isCancelled) throw TerminateException()
        synchronized(mSleepLock) {
            try {
                mSleepLock.wait(mSleepInterval)
            } catch (e: InterruptedException) {
                // Interrupted by cancel(); the loop checks isCancelled next.
            }
        }
    }

    /**
     * Cancels the task and interrupts its thread, so a blocking call or a sleep ends early.
     */
    fun cancel() {
        cancel(true)
    }

    override fun doInBackground(vararg params: Params): Result? {
        var result: Result? = null
        do {
            try {
                result = work(*params)
            } catch (e: TerminateException) {
                break
            }
            if (!isIndefinite || isCancelled) break
            if (mAutoSleep) {
                try {
                    sleep()
                } catch (e: TerminateException) {
                    break
                }
            }
        } while (!isCancelled)
        return result
    }

    companion object {
        private const val DEFAULT_SLEEP_INTERVAL = 60_000L
    }
}

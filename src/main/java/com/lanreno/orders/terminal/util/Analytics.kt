/*
 * Wraps Firebase Analytics in a process-wide singleton that drops repeats of the same event name
 * arriving within 200 ms. init must run before setEnabled or logEvent. It creates the Firebase
 * instance and the timestamp map once, and later calls only rerun invalidateUser. The overloads
 * all funnel into the synchronized three-argument logEvent, so the map is read and written under
 * the object's lock.
 */
package com.lanreno.orders.terminal.util

import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.HashMap

object Analytics {

    object Event {

        const val EVENT_LOGIN_REQUEST = "login_request"

        const val EVENT_LANRENO_PAIRED = "lanreno_paired"

        const val EVENT_ORDER_CONFIRM = "order_confirm"

        const val EVENT_ORDER_READY_FOR_DELIVERY = "order_ready_for_delivery"
        const val EVENT_ORDER_READY_TO_PICKUP = "order_ready_to_pickup"
        const val EVENT_ORDER_ON_DELIVERY = "order_on_delivery"
        const val EVENT_ORDER_CANCEL = "order_cancel"
        const val EVENT_ORDER_DENY = "order_deny"
        const val EVENT_ORDER_CLOSE = "order_close"

    }

    /**
     * Debounce window in milliseconds of SystemClock uptime.
     */
    private const val EVENT_THRESHOLD = 200L

    @Volatile
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Maps each event name to the uptime of its last logged occurrence. Stays null until init
     * runs.
     */
    @Volatile
    private var lastEventOccurrences: HashMap<String, Long>? = null

    @Synchronized
    fun init(context: Context) {
        // Repeated init calls keep the first Firebase instance and the existing timestamps.
        if (!::firebaseAnalytics.isInitialized) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            lastEventOccurrences = HashMap()
        }
        invalidateUser()
    }

    @Synchronized
    fun setEnabled(enabled: Boolean) {
        // Calling this before init throws, because the lateinit property is still unset.
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
    }

    fun logEvent(eventName: String) {
        // Convenience overloads always debounce.
        logEvent(eventName, null, true)
    }

    fun logEvent(eventName: String, params: Bundle) {
        logEvent(eventName, params, true)
    }

    @Synchronized
    fun logEvent(eventName: String, params: Bundle?, withDebouncing: Boolean) {
        if (!::firebaseAnalytics.isInitialized) {
            throw IllegalStateException("FirebaseAnalytics is not initialized. Call Analytics.init(context) from your Application class.")
        }

        if (withDebouncing) {
            val now = SystemClock.uptimeMillis()
            // The non-null assertion relies on init setting this map together with
            // firebaseAnalytics.
            val lastEventOccurrence = lastEventOccurrences!![eventName]
            if (lastEventOccurrence != null) {
                if (now - lastEventOccurrence < EVENT_THRESHOLD) {
                    return
                }
            }
            // Only events that get logged update the timestamp. Events every 150 ms (0, 150, 300)
            // log at 0, drop at 150 (150 < 200) and log at 300 (300 ≥ 200), so every other one
            // goes through.
            lastEventOccurrences!![eventName] = now
        }
        firebaseAnalytics.logEvent(eventName, params)
    }

    private fun invalidateUser() {

    }

}

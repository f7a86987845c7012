/*
 * Starts app services through the given lambda and tracks whether any activity is resumed. start
 * registers the lifecycle callbacks before the first attempt. Each attempt records whether it
 * succeeded, and a failure is reported to Bugsnag instead of being thrown. Resume and pause keep a
 * counter that isAppInFront reads.
 */
package com.lanreno.orders.terminal.helper

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import com.bugsnag.android.Bugsnag
import java.util.concurrent.atomic.AtomicInteger

// Starts the services and, on API level 31 and above, retries starting them whenever an
// activity resumes until they have been started successfully.
class ForegroundServicesStartHelper(private val startServices: () -> Unit) {
    /**
     * Counts resumed activities, adding one on resume and subtracting one on pause, so two resumed
     * activities with one later paused leave 1 and isAppInFront stays true.
     */
    private var activitiesInForegroundCounter = AtomicInteger(0)
    private var servicesSuccessfullyStarted: Boolean = false

    private fun tryStartServices() {
        try {
            startServices()
            servicesSuccessfullyStarted = true
        } catch (e: Exception) {
            Bugsnag.notify(e)
            servicesSuccessfullyStarted = false
        }
    }

    val isAppInFront: Boolean
        get() = activitiesInForegroundCounter.get() > 0

    fun start(application: Application) {
        application.registerActivityLifecycleCallbacks(callbacks)
        tryStartServices()
    }

    private val callbacks =
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityResumed(activity: Activity) {
                    activitiesInForegroundCounter.incrementAndGet()
                    // Below API level 31 the counter is still updated, but no retry happens, so a
                    // first start that failed stays failed.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
                    if (servicesSuccessfullyStarted) return
                    tryStartServices()
                }

                override fun onActivityPaused(activity: Activity) {
                    activitiesInForegroundCounter.decrementAndGet()
                }

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            }
}

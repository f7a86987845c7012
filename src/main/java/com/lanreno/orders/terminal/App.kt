/*
 * Sets up the app process at start. In any process whose name does not contain "endoflife", it
 * stores itself as the shared instance, starts Bugsnag error reporting, plants a Timber tree,
 * initialises Analytics and hands startServices to a ForegroundServicesStartHelper. A non-blank
 * Preferences.authCode turns Analytics on and attaches setup identifiers to error reports.
 */
package com.lanreno.orders.terminal

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log
import com.bugsnag.android.Bugsnag
import com.bugsnag.android.Configuration
import com.bugsnag.android.OnErrorCallback
import com.lanreno.orders.terminal.helper.ExternalPreferencesHelper
import com.lanreno.orders.terminal.helper.ForegroundServicesStartHelper
import com.lanreno.orders.terminal.sqs.SqsService
import com.lanreno.orders.terminal.ui.notification.NotificationService
import com.lanreno.orders.terminal.util.Analytics
import com.lanreno.orders.terminal.util.bugsnagOkHttpPlugin
import timber.log.Timber

class App : Application() {

    /**
     * Uses restaurantId, or authCode when restaurantId is blank. For example, restaurantId "r1",
     * cloudId "c" and branch "b" give "r1/CID:c/BID:b".
     */
    private fun createUserName(): String {
        return (Preferences.restaurantId.takeIf { it.isNotBlank() }
            ?: Preferences.authCode) + "/CID:" + ExternalPreferencesHelper.cloudId + "/BID:" + ExternalPreferencesHelper.currentBranchId
    }

    /**
     * Matches this process's pid against the running processes. Returns null when that list is
     * null or has no match.
     */
    private fun getProcessNameCompat(): String? {
        val pid = Process.myPid()
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        manager.runningAppProcesses?.let { apps ->
            for (entry in apps.filterNotNull()) {
                if (entry.pid == pid) {
                    return entry.processName
                }
            }
        }

        return null
    }

    @SuppressLint("LogNotTimber")
    inner class ReleaseTree : Timber.Tree() {
        /**
         * Drops VERBOSE and DEBUG, sends ASSERT through Log.wtf and sends other priorities through
         * Log.println. The throwable's stack trace is printed on its own, not added to the
         * message.
         */
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) return

            if (priority == Log.ASSERT) {
                Log.wtf(tag, message)
            }
            else {
                Log.println(priority, tag, message)
            }
            t?.printStackTrace()
        }
    }

    private fun initBugsnag() {
        Bugsnag.start(this, Configuration.load(this).apply {
            autoDetectErrors = true
            bugsnagOkHttpPlugin.let {
                addPlugin(it)
            }
        })
        // Setup metadata is attached only when authCode is non-blank.
        initBugsnagSensitiveInfo(Preferences.authCode.isNotBlank())
    }

    private fun initTimber() {
        Timber.plant(ReleaseTree())
    }

    private fun invalidateBugsnagUsername() {
        Bugsnag.getUser().let { prevUser ->
            Bugsnag.setUser(prevUser.id, prevUser.email, createUserName())
        }
    }

    fun initBugsnagSensitiveInfo(vopAgreed: Boolean) {
        if (!vopAgreed) return

        try {
            // The callback reads Preferences each time an error is reported, so later changes show
            // up in reports. Returning true keeps the event.
            Bugsnag.getClient().addOnError(OnErrorCallback { event ->
                event.apply {
                    addMetadata("setup", "authToken", Preferences.authCode)
                    addMetadata("setup", "restaurantId", Preferences.restaurantId)
                    addMetadata("setup", "cloudId", ExternalPreferencesHelper.cloudId)
                    addMetadata("setup", "branchId", ExternalPreferencesHelper.currentBranchId)
                    addMetadata("setup", "LanrenoConnected", Preferences.lanrenoConnected)
                    addMetadata("setup", "testEnv", Preferences.useTestEnvironment)
                }
                true
            })

            // Keeps the previous id and email and replaces only the name.
            invalidateBugsnagUsername()
        } catch (e: Throwable) {}
    }

    private fun startServices() {
        NotificationService.start()
        SqsService.invalidatePollingSettings()
    }

    /**
     * startServices is passed as a lambda, so the helper decides when it runs.
     */
    private val serviceStarter = ForegroundServicesStartHelper { startServices() }

    val isAppInFront: Boolean
        get() = serviceStarter.isAppInFront

    override fun onCreate() {
        super.onCreate()

        if (getProcessNameCompat()?.contains("endoflife") == true) {
            // We're in :endoflife process. Don't do any work here.
            return
        } else {
            instance = this
        }

        initBugsnag()
        initTimber()

        Analytics.apply {
            init(this@App)
            setEnabled(Preferences.authCode.isNotBlank())
        }

        serviceStarter.start(this)
    }

    companion object {
        /**
         * Set in onCreate. Reading it before then, or in the endoflife process, throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: App
    }

}

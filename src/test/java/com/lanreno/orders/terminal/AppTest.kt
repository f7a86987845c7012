/*
 * Checks what App's start leaves behind in a Robolectric process: the application object and its
 * static instance, the services it starts and their order, the Timber tree that filters log
 * levels, and whether analytics collects. Robolectric's record of started services is read oldest
 * first, and log calls are read back through ShadowLog.
 */
package com.lanreno.orders.terminal

import android.util.Log
import com.lanreno.orders.terminal.sqs.SqsService
import com.lanreno.orders.terminal.ui.notification.NotificationService
import com.lanreno.orders.terminal.util.Analytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class AppTest {

    // Robolectric creates App from the manifest, as Android does.
    @Test
    fun appStartStartsBothServicesAndSetsUpLoggingAndAnalytics() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        assertSame(app, App.instance)

        // nextStartedService pops the oldest recorded start, so the order of these reads fixes the
        // expected order: notifications first, then the queue service.
        val first = shadowOf(app).nextStartedService
        assertEquals(NotificationService::class.java.name, first.component?.className)
        val second = shadowOf(app).nextStartedService
        assertEquals(SqsService::class.java.name, second.component?.className)
        // A missing extra reads as false and fails this check.
        assertTrue(second.getBooleanExtra("poll_invalidate", false))
        // A third pop returning null shows that exactly two services were started.
        assertNull(shadowOf(app).nextStartedService)

        // ReleaseTree: warnings reach the log, debug messages are dropped.
        ShadowLog.clear()
        Timber.tag("AppTest").w("warned")
        Timber.tag("AppTest").d("debugged")
        val logs = ShadowLog.getLogsForTag("AppTest")
        assertTrue(logs.any { it.type == Log.WARN && it.msg == "warned" })
        assertTrue(logs.none { it.msg == "debugged" })

        // Analytics collects only when an auth code is stored (the stand-in logs collected events).
        Analytics.logEvent("app_test_event", null, false)
        assertEquals(Preferences.authCode.isNotBlank(), ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("app_test_event") })
    }
}

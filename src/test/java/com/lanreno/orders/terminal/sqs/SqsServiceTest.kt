package com.lanreno.orders.terminal.sqs

import android.content.Intent
import android.os.Looper
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.KeepAppState
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.OkHttpLog
import com.lanreno.orders.terminal.util.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SqsServiceTest {
    @get:Rule
    val appState: TestRule = KeepAppState()

    /** Created as Android creates it, the service goes foreground and then stops itself (end of life). */
    @Test
    fun serviceStopsItselfAtEndOfLife() {
        val service = Robolectric.buildService(SqsService::class.java).create().get()

        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** One poll cycle with SQS on asks the queue nothing today and applies nothing. */
    @Test
    fun pollMakesNoRequest() {
        Preferences.sqsEnabled = true
        val okHttpLog = OkHttpLog()
        val task = SqsPollTask(object : InfiniteTask.InfiniteTaskController {})

        // A request would fail here (no server) and throw out of work().
        assertEquals(0L, inBackground { task.work() })
        assertNull(inBackground { task.getMessages() })
        Thread.sleep(200) // the keep-alive thread work() starts
        assertEquals(emptyList<String>(), okHttpLog.lines)
        okHttpLog.close()
    }

    /** On boot the manifest's StartReceiver re-arms the service with a poll-invalidate start. */
    @Test
    fun bootRearmsTheService() {
        val app = shadowOf(appContext)
        while (app.nextStartedService != null) Unit // App.onCreate's own starts

        appContext.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        val started = app.nextStartedService
        assertEquals(SqsService::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("poll_invalidate", false))
    }
}

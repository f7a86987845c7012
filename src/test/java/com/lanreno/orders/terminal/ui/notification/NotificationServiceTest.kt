package com.lanreno.orders.terminal.ui.notification

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {

    /** Created as Android creates it, the alert service goes foreground and then stops itself (end of life). */
    @Test
    fun serviceStopsItselfAtEndOfLife() {
        val controller = Robolectric.buildService(NotificationService::class.java).create()
        val service = controller.get()

        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertTrue(service.executor.isShutdown)
    }
}

/*
 * Builds MainViewModel directly and waits for its version check to log a line starting with
 * "Received response:", which a temporary Timber tree catches. It then checks that newVersionCheck
 * got no value and that OkHttpLog recorded no request lines.
 */
package com.lanreno.orders.terminal.ui

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.lanreno.orders.terminal.OkHttpLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class VersionCheckTest {

    /** MainViewModel's version check asks nothing today and leaves no response, so no dialog. */
    @Test
    fun versionCheckEndsWithoutRequestOrResponse() {
        val okHttpLog = OkHttpLog()
        // The latch lets the test block for up to five seconds on the check. await returns false
        // on timeout, which fails the first assert.
        val checked = java.util.concurrent.CountDownLatch(1)
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                if (message.startsWith("Received response:")) checked.countDown()
            }
        }
        Timber.plant(tree)
        try {
            val viewModel = MainViewModel(SavedStateHandle())

            assertEquals(true, checked.await(5, java.util.concurrent.TimeUnit.SECONDS))
            // Idling the main looper runs any value update posted to the main thread before
            // newVersionCheck is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(viewModel.newVersionCheck.value)
            assertEquals(emptyList<String>(), okHttpLog.lines)
        } finally {
            // The tree is removed and the log closed in finally, so neither carries into later
            // tests even when an assert fails.
            Timber.uproot(tree)
            okHttpLog.close()
        }
    }
}

/*
 * Stores an auth code, opens the About dialog from MainActivity's menu, and checks the
 * MaterialDialog's title and its three-line message: app name, version line and auth code. signOut
 * runs after each test to clear what the test stored in Preferences.
 */
package com.lanreno.orders.terminal.ui.about

import android.os.Looper
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.signOut
import com.lanreno.orders.terminal.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AboutDialogFragmentTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    // Preferences keeps its SharedPreferences for the whole test JVM.
    @After
    fun clearPreferences() {
        signOut()
    }

    // The main screen's About menu item shows the app name, version 1.3.7 and the auth code.
    @Test
    fun aboutShowsAppNameVersionAndAuthCode() {
        Preferences.authCode = "ABC123"
        Preferences.sqsEnabled = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(shadowOf(main).clickMenuItem(R.id.actionAbout))
        // The dialog appears through work queued on the main looper, so the looper is idled before
        // the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        // The ids come from the materialdialogs library's R, because the title and message views
        // belong to that library's layout.
        assertEquals("About", dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_title).text.toString())
        // The three lines are joined by newlines, and the last line carries the auth code stored
        // in Preferences at the start of the test.
        assertEquals(
            "Orders Terminal\nVersion 1.3.7\nAuth code: ABC123",
            dialog.findViewById<TextView>(com.afollestad.materialdialogs.R.id.md_text_message).text.toString()
        )
    }
}

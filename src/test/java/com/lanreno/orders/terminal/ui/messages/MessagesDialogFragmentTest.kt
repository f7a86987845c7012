/*
 * A Robolectric test that server messages stored in the database are shown on MainActivity in one
 * MessagesDialogFragment. In the dialog, the message saved second comes first, and the two are
 * separated by a blank line. Afterwards each stored message is marked shown with a positive
 * shownAt, and no second dialog appears. Database access runs through inBackground, and settle
 * keeps pumping until the dialog or the stored flags appear.
 */
package com.lanreno.orders.terminal.ui.messages

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.EndActivities
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.settle
import com.lanreno.orders.terminal.signIn
import com.lanreno.orders.terminal.ui.MainActivity
import com.lanreno.orders.terminal.util.db
import com.lanreno.orders.terminal.util.messageDao
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class MessagesDialogFragmentTest {
    @get:Rule
    val activities: TestRule = EndActivities()

    @Test
    fun serverMessages_shownOnMainScreenOnceAndMarkedShown() {
        inBackground {
            // Clearing all tables first leaves exactly these two messages to show.
            db.clearAllTables()
            messageDao.save(Message(message = "Closed on Monday", id = "m1", created = Date()))
            messageDao.save(Message(message = "New menu", id = "m2", created = Date()))
        }
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The lambda reads the fragment list again on each call, so settle sees fragments that are
        // added later.
        val shownDialogs = { activity.supportFragmentManager.fragments.filterIsInstance<MessagesDialogFragment>() }
        settle { shownDialogs().isNotEmpty() }

        val dialog = shownDialogs().first().dialog as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.messages_dialog_title),
            dialog.view.titleLayout.findViewById<TextView>(R.id.md_text_title).text.toString())
        val text = dialog.view.contentLayout.findViewById<TextView>(R.id.md_text_message).text.toString()
        assertEquals("New menu\n\nClosed on Monday", text)

        var stored = emptyList<Message>()
        // settle repeats the block until it returns true; each pass reloads the messages from the
        // database into stored.
        settle { stored = inBackground { messageDao.getAll() }; stored.all { it.shown } }
        assertTrue(stored.all { it.shown && it.shownAt > 0 })
        // Once shown, the messages are not offered again.
        settle()
        assertEquals(1, shownDialogs().size)
    }
}

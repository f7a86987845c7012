/*
 * Marks each given message as shown, with the current time, on a background thread, then persists
 * them all in one DAO update. Update failures are logged and sent to Bugsnag, never thrown to the
 * caller.
 */
package com.lanreno.orders.terminal.ui.messages

import androidx.lifecycle.ViewModel
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.util.messageDao
import timber.log.Timber
import java.util.Date
import kotlin.concurrent.thread

class MessagesDialogViewModel : ViewModel() {

    fun clearMessages(messages: List<Message>) {
        thread {
            for (message in messages) {
                message.shown = true
                // Each message receives its own timestamp, and the caller's objects are changed in
                // place.
                message.shownAt = Date().time
            }

            try {
                // The list is converted to an array so it can be spread into the DAO's vararg
                // update.
                messageDao.update(*messages.toTypedArray())
            } catch (e: Exception) {
                Timber.e(e)
                Bugsnag.notify(e)
            }
        }
    }

}

/*
 * Marks each given message as shown, with the current time, on a background thread, then writes
 * all of them in one DAO update. A failed update is logged and reported to Bugsnag instead of
 * being thrown, so callers get no result.
 */
package com.lanreno.orders.terminal.ui.login

import androidx.lifecycle.ViewModel
import com.bugsnag.android.Bugsnag
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.util.messageDao
import timber.log.Timber
import java.util.Date
import kotlin.concurrent.thread

class MessagesDialogViewModel : ViewModel() {

    fun clearMessages(messages: Array<Message>) {
        thread {
            for (message in messages) {
                message.shown = true
                // Each message gets its own Date(), so timestamps within one batch can differ
                // slightly. The caller's Message objects are mutated in place.
                message.shownAt = Date().time
            }

            try {
                messageDao.update(*messages)
            } catch (e: Exception) {
                Timber.e(e)
                Bugsnag.notify(e)
            }
        }
    }

}

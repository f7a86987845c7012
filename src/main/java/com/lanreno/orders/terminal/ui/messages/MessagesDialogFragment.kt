/*
 * Shows all messages from the fragment arguments in one dialog with a single OK button. Once the
 * dialog is shown, it passes them to MessagesDialogViewModel, which marks them as shown. Use
 * newInstance: it puts the list into the arguments, and the lazy messages property throws on first
 * access if they are missing.
 */
package com.lanreno.orders.terminal.ui.messages

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onShow
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.entity.Message

class MessagesDialogFragment : DialogFragment() {

    private val messages: List<Message> by lazy {
        // Reading an array back from the Bundle loses its element type, so filterIsInstance
        // restores List<Message> and silently drops any other elements.
        arguments?.getParcelableArray(STATE_MESSAGES)?.filterIsInstance<Message>() ?: throw NoSuchElementException("Extra 'messages' not found.")
    }

    private val viewModel: MessagesDialogViewModel by viewModels()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, the default dialog is returned and the messages are never marked as
        // shown.
        context?.let { context ->
            return MaterialDialog(context).apply {
                title(R.string.messages_dialog_title)
                // Messages are separated by a blank line, e.g. "A" and "B" become "A\n\nB".
                message(text = messages.joinToString("\n\n") { it.message })
                positiveButton(android.R.string.ok)
                // Marking happens when the dialog is displayed, not when it is built, so a dialog
                // that never appears leaves the messages unmarked.
                onShow { _ ->
                    viewModel.clearMessages(messages)
                }
            }
        } ?: return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        private const val STATE_MESSAGES = "messages"

        fun newInstance(messages: List<Message>): MessagesDialogFragment {
            val fragment = MessagesDialogFragment()
            // Stored as an array so the Bundle can hold the messages as a Parcelable array, which
            // the messages property reads back.
            fragment.arguments = bundleOf(STATE_MESSAGES to messages.toTypedArray())
            return fragment
        }
    }
}

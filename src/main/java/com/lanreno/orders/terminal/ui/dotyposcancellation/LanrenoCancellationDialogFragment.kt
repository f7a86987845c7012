/*
 * Shows a fixed message in a dialog whose only OK button closes it.
 */
package com.lanreno.orders.terminal.ui.dotyposcancellation

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.R

class LanrenoCancellationDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(): LanrenoCancellationDialogFragment {
            return LanrenoCancellationDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached context no MaterialDialog can be built, so the base class's default
        // Dialog is returned instead.
        context?.let { context ->
            val dialog = MaterialDialog(context)

            dialog.message(R.string.lanreno_cancellation_dialog_message)

            // Auto-dismiss is off, so the OK handler has to close the dialog itself.
            dialog.noAutoDismiss()
            dialog.positiveButton(android.R.string.ok) {
                it.dismiss()
            }

            return dialog
        } ?: return super.onCreateDialog(savedInstanceState)
    }

}

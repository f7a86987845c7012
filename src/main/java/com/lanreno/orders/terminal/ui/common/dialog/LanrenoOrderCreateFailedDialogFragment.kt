/*
 * Shows a fixed title, message and OK button telling the user that creating an order failed, built
 * as a MaterialDialog in onCreateDialog.
 */
package com.lanreno.orders.terminal.ui.common.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.obj.CompleteOrder

class LanrenoOrderCreateFailedDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(order: CompleteOrder): LanrenoOrderCreateFailedDialogFragment {
            return LanrenoOrderCreateFailedDialogFragment()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context
        // A MaterialDialog needs a context, so when the fragment has none the plain DialogFragment
        // dialog is returned instead.
        return if (ctx != null) {
            MaterialDialog(ctx).apply {
                title(R.string.lanreno_order_create_failed_title)
                message(R.string.lanreno_order_create_failed_message)
                positiveButton(android.R.string.ok)
            }
        } else {
            super.onCreateDialog(savedInstanceState)
        }
    }
}

/*
 * Shows a blocking yes/no dialog during login whose answer is passed to the hosting LoginActivity:
 * yes calls openLanrenoSettings, no calls goToMain.
 */
package com.lanreno.orders.terminal.ui.login

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.R

class LanrenoAvailableDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached context the framework's default dialog is returned, so neither
        // button action can run.
        context?.let { context ->
            isCancelable = false
            return MaterialDialog(context).show {
                title(R.string.login_lanreno_installed_title)
                message(R.string.login_lanreno_installed_message)
                cancelOnTouchOutside(false)
                positiveButton(R.string.general_yes) {
                    // Dismisses before navigating. The safe cast makes the click do nothing beyond
                    // dismissal when the host activity is not a LoginActivity.
                    dismiss()
                    (this@LanrenoAvailableDialogFragment.activity as? LoginActivity)?.openLanrenoSettings()
                }
                negativeButton(R.string.general_no) {
                    dismiss()
                    (this@LanrenoAvailableDialogFragment.activity as? LoginActivity)?.goToMain()
                }
            }
        } ?: return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        fun newInstance() = LanrenoAvailableDialogFragment()
    }
}

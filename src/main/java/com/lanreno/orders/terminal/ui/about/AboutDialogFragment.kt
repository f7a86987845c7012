/*
 * Shows the about dialog: a Material dialog whose message fills the app name, the build's version
 * name and Preferences.authCode into a string template, with a single OK button.
 */
package com.lanreno.orders.terminal.ui.about

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.BuildConfig
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.R

class AboutDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context the Material dialog cannot be built, so this falls through to the base
        // DialogFragment dialog.
        context?.let {
            return MaterialDialog(it).apply {
                title(R.string.about_dialog_title)
                message(
                    res = null,
                    text = getString(R.string.about_dialog_message, getString(R.string.app_name), BuildConfig.VERSION_NAME,
                        Preferences.authCode)
                )
                positiveButton(android.R.string.ok)
            }
        }

        return super.onCreateDialog(savedInstanceState)
    }

    companion object {
        fun newInstance(): AboutDialogFragment {
            return AboutDialogFragment()
        }
    }
}

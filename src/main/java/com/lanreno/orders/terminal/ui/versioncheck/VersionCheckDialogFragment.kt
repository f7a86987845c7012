/*
 * Shows a dialog telling the user a newer app version exists and offering to open its download
 * link. newInstance stores the VersionCheckResponse in the fragment arguments, so it survives
 * fragment recreation. The lazy response property reads it back when onCreateDialog first needs
 * the version name or APK URL.
 */
package com.lanreno.orders.terminal.ui.versioncheck

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.R
import com.lanreno.orders.terminal.data.obj.VersionCheckResponse
import java.util.NoSuchElementException

class VersionCheckDialogFragment : DialogFragment() {

    companion object {

        private const val STATE_RESPONSE = "response"

        fun newInstance(versionCheckResponse: VersionCheckResponse): VersionCheckDialogFragment {
            return VersionCheckDialogFragment().apply {
                arguments = bundleOf(STATE_RESPONSE to versionCheckResponse)
            }
        }

    }

    /**
     * Throws NoSuchElementException when the arguments are missing or hold no
     * VersionCheckResponse, for example when the fragment was built with its no-argument
     * constructor instead of newInstance.
     */
    private val response: VersionCheckResponse by lazy {
        arguments?.getParcelable<Parcelable>(STATE_RESPONSE) as? VersionCheckResponse
                ?: throw NoSuchElementException("Extra 'response' not found.")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached context, the plain base-class dialog is returned instead.
        return context?.let {
            MaterialDialog(it).apply {
                title(R.string.version_check_dialog_title)
                // The version name fills the placeholder in the message string resource.
                message(text = getString(R.string.version_check_dialog_message, response.versionName))
                positiveButton(R.string.version_check_dialog_download) {
                    val uri = Uri.parse(response.apkUrl)
                    // ACTION_VIEW lets whichever installed app handles the URL open the APK link.
                    val downloadIntent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(downloadIntent)
                }
                negativeButton(R.string.general_no)
            }
        } ?: super.onCreateDialog(savedInstanceState)
    }

}

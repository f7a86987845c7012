/*
 * Finds the positive-button handler for a dialog, and shows dialogs tagged with their class simple
 * name.
 */
package com.lanreno.orders.terminal.extensions

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lanreno.orders.terminal.util.dialog.PositiveButtonDialogListener

/**
 * The target fragment comes first, then the parent fragment, then the activity; null if none
 * implements the listener.
 */
val DialogFragment.positiveButtonDialogListener: PositiveButtonDialogListener?
    get() = targetFragment as? PositiveButtonDialogListener
        ?: parentFragment as? PositiveButtonDialogListener
        ?: activity as? PositiveButtonDialogListener

fun DialogFragment.show(fragmentManager: FragmentManager) {
    show(fragmentManager, this::class.java.simpleName)
}

/**
 * Shows the dialog even when the fragment manager state has already been saved.
 */
fun DialogFragment.showAllowingStateLoss(fragmentManager: FragmentManager) {
    // The tag matches show(), and the commit is allowed after state is saved.
    fragmentManager.beginTransaction()
        .add(this, this::class.java.simpleName)
        .commitAllowingStateLoss()
}

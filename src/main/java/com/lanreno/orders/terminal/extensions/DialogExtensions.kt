/*
 * A positive-button click runs the callback only when DoubleClickHelper.checkClick accepts the
 * dialog view.
 */
package com.lanreno.orders.terminal.extensions

import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import com.lanreno.orders.terminal.helper.DoubleClickHelper

fun MaterialDialog.debouncingPositiveButton(
    @StringRes res: Int? = null,
    text: CharSequence? = null,
    click: ((MaterialDialog) -> Unit)? = null
): MaterialDialog {
    return positiveButton(res, text) { _ ->
        if (DoubleClickHelper.checkClick(view)) {
            click?.invoke(this)
        }
    }
}

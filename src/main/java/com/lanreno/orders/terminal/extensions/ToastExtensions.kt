/*
 * Shows a toast from text or a string resource id, short by default.
 */
package com.lanreno.orders.terminal.extensions

import android.content.Context
import android.widget.Toast

fun Context.showToast(message: CharSequence, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, length).show()
}

fun Context.showToast(resId: Int, length: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, resId, length).show()
}

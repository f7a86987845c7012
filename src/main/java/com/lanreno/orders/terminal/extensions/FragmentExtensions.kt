/*
 * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed; call only
 * while a view exists.
 */
package com.lanreno.orders.terminal.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

fun <T> Fragment.observeNotNullToView(
    liveData: LiveData<T>,
    observer: (T) -> Unit
) {
    liveData.observeNotNull(viewLifecycleOwner, observer)
}

fun <T> Fragment.observeToView(
    liveData: LiveData<T>,
    observer: (T) -> Unit
) {
    liveData.observe(viewLifecycleOwner, observer)
}

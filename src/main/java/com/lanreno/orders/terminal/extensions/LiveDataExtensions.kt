/*
 * Lambda wrappers around LiveData.observe; observeNotNull drops null values, so the observer gets
 * only non-null ones.
 */
package com.lanreno.orders.terminal.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    this.observe(owner, Observer {
        observer.invoke(it)
    })
}

fun <T : Any> LiveData<out T?>.observeNotNull(owner: LifecycleOwner, observer: (T) -> Unit) {
    this.observe(owner, Observer {
        if (it != null) {
            observer.invoke(it)
        }
    })
}

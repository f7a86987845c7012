package com.lanreno.orders.terminal.extensions

/**
 * Apply an action on each element and return this
 */
inline fun <T> Iterable<T>.applyEach(action: T.() -> Unit): Iterable<T> {
    for (element in this) action(element)
    // Returns the receiver itself, not a copy, so calls can be chained.
    return this
}

/**
 * Return the collection of applying the transformation on each element
 */
inline fun <T, R> Iterable<T>.runMap(transform: (T) -> R): List<R> {
    return map(transform)
}

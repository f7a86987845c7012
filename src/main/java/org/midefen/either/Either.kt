/*
 * Holds one value of either a left or right type; destructuring gives the held value in its own
 * slot and null in the other.
 */
package org.midefen.either

/**
 * A representation of a choice between two possible types.
 *
 */

sealed class Either<out L, out R> {

    class Left<out L, out R>(val l: L) : Either<L, R>() {
        override fun component1(): L? = l
        override fun component2(): R? = null

        /**
         * Equality checks only the case and the held value, so Left(1) never equals Right(1),
         * whatever the type arguments.
         */
        override fun equals(other: Any?): Boolean = if (other is Left<*, *>) this.l == other.l else false
        /**
         * Null hashes to 43; Right uses the same formula.
         */
        override fun hashCode(): Int = if (l != null) l.hashCode() * 43 else 43

        override fun toString() = "Either.Left($l)"
    }

    class Right<out L, out R>(val r: R) : Either<L, R>() {
        override fun component1(): L? = null
        override fun component2(): R? = r

        override fun equals(other: Any?): Boolean = if (other is Right<*, *>) this.r == other.r else false
        override fun hashCode(): Int = if (r != null) r.hashCode() * 43 else 43

        override fun toString() = "Either.Right($r)"
    }

    abstract operator fun component1(): L?
    abstract operator fun component2(): R?
}

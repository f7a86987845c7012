/*
 * Contract for enums identified by a string id, as OnlinePaymentStatus is.
 */
package com.lanreno.orders.terminal.data.enumerate

interface StringEnum {
    val id: String
}

/*
 * Contract for enums that carry a numeric identifier, exposed as id.
 */
package com.lanreno.orders.terminal.data.enumerate

interface IntEnum {
    val id: Int
}

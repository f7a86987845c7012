/*
 * Bundles an order type, optional time and first-section flag for a list section.
 */
package com.lanreno.orders.terminal.data.obj

import com.lanreno.orders.terminal.data.entity.OrderType
import java.util.Calendar

data class OrderListSectionTitle(
    val type: OrderType,
    val time: Calendar?,
    val isFirst: Boolean
)

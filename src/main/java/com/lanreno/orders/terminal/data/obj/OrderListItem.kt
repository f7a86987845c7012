/*
 * List row carrying an optional order and an optional section title.
 */
package com.lanreno.orders.terminal.data.obj

data class OrderListItem(val order: CompleteOrder? = null, val sectionTitle: OrderListSectionTitle? = null)

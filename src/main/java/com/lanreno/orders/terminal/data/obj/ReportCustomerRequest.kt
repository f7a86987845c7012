/*
 * Holds a report against a customer for sending as serialized data, with free reason text, an
 * optional reason value serialized under the key "reason", and the order status.
 */
package com.lanreno.orders.terminal.data.obj

import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.data.entity.Customer
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.data.enumerate.ReportReason
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If no restaurantId is passed, the default reads Preferences when the object is built, falling
 * back to authCode when the stored restaurant id is blank.
 */
@Serializable
data class ReportCustomerRequest(
    val customer: Customer,
    val reasonText: String,
    @SerialName("reason")
    val reportReason: ReportReason?,
    val orderStatus: OrderStatus,
    val restaurantId: String = Preferences.restaurantId.ifBlank { Preferences.authCode }
)

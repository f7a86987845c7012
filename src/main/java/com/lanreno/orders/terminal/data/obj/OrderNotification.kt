/*
 * Carries an order id and status for serialization, with defaults filling in the build version
 * code and the stored auth code.
 */
package com.lanreno.orders.terminal.data.obj

import com.lanreno.orders.terminal.BuildConfig
import com.lanreno.orders.terminal.Preferences
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Default values are read at each construction, so authCode reflects Preferences at that moment;
 * orderId serializes under the key id.
 */
@Serializable
data class OrderNotification(
        @SerialName("id")       val orderId: String,
        val status: OrderStatus,
        val versionCode: Int = BuildConfig.VERSION_CODE,
        val extendedMessage: String = "",
        val message: String = "",
        val authCode: String = Preferences.authCode
)

/*
 * Online payment states whose serialized names equal their string ids, with a lookup from id.
 */
package com.lanreno.orders.terminal.data.enumerate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class OnlinePaymentStatus(override val id: String): StringEnum {
    @SerialName(value = "pending")
    PENDING(id = "pending"),
    @SerialName(value = "captured")
    CAPTURED(id = "captured"),
    @SerialName(value = "claimed")
    CLAIMED(id = "claimed"),
    @SerialName(value = "canceled")
    CANCELED(id = "canceled");

    companion object {
        /**
         * Scans all constants; first throws NoSuchElementException when no constant has the given
         * id.
         */
        fun from(id: String): OnlinePaymentStatus = values().first { it.id == id }
    }
}

package com.lanreno.orders.terminal.data.entity

import com.lanreno.orders.terminal.data.enumerate.StringEnum
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The ids are what the type column stores and what OrderDao's sort CASE matches.
 */
@Serializable
enum class OrderType(override val id: String) : StringEnum {
    @SerialName(value = "pickup")
    PICKUP(id = "pickup"),
    @SerialName(value = "delivery")
    DELIVERY(id = "delivery"),
    @SerialName(value = "eatIn")
    EAT_IN(id = "eatIn");

    companion object {
        /**
         * Throws NoSuchElementException when no constant has this id; the match is exact and
         * case-sensitive.
         */
        fun from(id: String): OrderType = values().first { it.id == id }
    }
}

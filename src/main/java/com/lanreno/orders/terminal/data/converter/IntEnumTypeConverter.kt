/*
 * Writes any IntEnum as its integer id, but reads ids back only as OrderStatus.
 */
package com.lanreno.orders.terminal.data.converter

import androidx.room.TypeConverter
import com.lanreno.orders.terminal.data.enumerate.IntEnum
import com.lanreno.orders.terminal.data.enumerate.OrderStatus

class IntEnumTypeConverter {
    @TypeConverter
    fun fromIntEnum(value: IntEnum?): Int? = value?.id

    @TypeConverter
    fun toOrderStatus(value: Int?): OrderStatus? = value?.let {
        // first throws NoSuchElementException when a stored id matches no OrderStatus constant.
        OrderStatus.values().first { it.id == value }
    }
}

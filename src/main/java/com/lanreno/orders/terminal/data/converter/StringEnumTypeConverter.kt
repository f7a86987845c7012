/*
 * Writes any StringEnum as its string id. It reads stored strings back as OrderType or
 * OnlinePaymentStatus through each enum's own from lookup, and leaves null columns null.
 */
package com.lanreno.orders.terminal.data.converter

import androidx.room.TypeConverter
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OnlinePaymentStatus
import com.lanreno.orders.terminal.data.enumerate.StringEnum

class StringEnumTypeConverter {
    @TypeConverter
    fun fromStringEnum(value: StringEnum?): String? = value?.id

    @TypeConverter
    fun toOrderType(value: String?): OrderType? = value?.let {
        OrderType.from(value)
    }

    @TypeConverter
    fun toOnlinePaymentStatus(value: String?): OnlinePaymentStatus? = value?.let {
        OnlinePaymentStatus.from(value)
    }
}

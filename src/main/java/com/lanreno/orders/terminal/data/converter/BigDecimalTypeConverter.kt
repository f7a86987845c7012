/*
 * Stores BigDecimal values as text so that Room keeps the exact decimal digits. toPlainString
 * avoids exponent notation, so 1E+2 is written as 100.
 */
package com.lanreno.orders.terminal.data.converter

import androidx.room.TypeConverter
import java.math.BigDecimal

class BigDecimalTypeConverter {
    @TypeConverter
    fun fromBigDecimal(value: BigDecimal?): String? = value?.toPlainString()

    @TypeConverter
    fun toBigDecimal(value: String?): BigDecimal? = value?.let {
        BigDecimal(value)
    }
}

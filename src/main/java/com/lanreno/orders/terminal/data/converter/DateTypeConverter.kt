/*
 * Maps Date to and from its millisecond epoch timestamp for Room columns, and passes nulls through
 * unchanged.
 */
package com.lanreno.orders.terminal.data.converter

import androidx.room.TypeConverter
import java.util.Date

class DateTypeConverter {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? = value?.let { Date(value) }

    @TypeConverter
    fun toTimestamp(date: Date?): Long? = date?.time
}

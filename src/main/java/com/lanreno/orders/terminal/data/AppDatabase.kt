/*
 * Declares the Room database, with tables for messages, orders and order items at schema version
 * 5. Four converter classes turn dates, decimals and enums into column values. Room generates the
 * implementation, which hands out the message and order DAOs.
 */
package com.lanreno.orders.terminal.data

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.lanreno.orders.terminal.data.converter.BigDecimalTypeConverter
import com.lanreno.orders.terminal.data.converter.DateTypeConverter
import com.lanreno.orders.terminal.data.converter.IntEnumTypeConverter
import com.lanreno.orders.terminal.data.converter.StringEnumTypeConverter
import com.lanreno.orders.terminal.data.dao.MessageDao
import com.lanreno.orders.terminal.data.dao.OrderDao
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.data.entity.Order
import com.lanreno.orders.terminal.data.entity.OrderItem

/**
 * Raising this version needs matching entries in the migrations array, because Room looks for a
 * migration for each step from the stored version up to this number.
 */
@Database(
    entities = [
        Message::class,
        Order::class,
        OrderItem::class,
    ],
    version = 5,
)
@TypeConverters(
    DateTypeConverter::class,
    BigDecimalTypeConverter::class,
    StringEnumTypeConverter::class,
    IntEnumTypeConverter::class,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun messageDao(): MessageDao
    abstract fun orderDao(): OrderDao
}

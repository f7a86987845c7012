/*
 * Builds the Room schema migrations, one for each step from version 1 up to 5. Each step is a
 * lambda of SQL statements, which the private migration helper wraps in a Migration object. Every
 * step only adds indexes or nullable columns to the orders table, so existing rows keep their
 * data.
 */
package com.lanreno.orders.terminal.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val migrations: Array<Migration> = arrayOf<Migration>(
    // 1 -> 2
    // -------------------------------------------------
    migration(1, 2) {
        // indexy pro rychlé řazení orderu
        it.execSQL("CREATE INDEX IF NOT EXISTS `index_order_type` ON `orders` (`type`)")
        it.execSQL("CREATE INDEX IF NOT EXISTS `index_order_status` ON `orders` (`status`)")
    },

    // 2 -> 3
    // -------------------------------------------------
    migration(2, 3) {
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `note` TEXT")
    },

    // 3 -> 4
    // -------------------------------------------------
    migration(3, 4) {
        // The added columns have no default, so rows that existed before this step read null for
        // them.
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `tableId` TEXT")
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `tableName` TEXT")
    },

    // 4 -> 5
    // -------------------------------------------------
    migration(4, 5) {
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `onlinePayment` INTEGER")
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `onlinePaymentStatus` TEXT")
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `onlinePaymentPayuId` TEXT")
        it.execSQL("ALTER TABLE `orders` ADD COLUMN `onlinePaymentProvider` TEXT")
    },
)

/**
 * Turns a lambda into an anonymous Migration subclass, which keeps each entry in the array a short
 * block.
 */
private fun migration(
    startVersion: Int,
    endVersion: Int,
    script: (SupportSQLiteDatabase) -> Unit,
): Migration =
    object : Migration(startVersion, endVersion) {
        override fun migrate(database: SupportSQLiteDatabase) {
            script(database)
        }
    }

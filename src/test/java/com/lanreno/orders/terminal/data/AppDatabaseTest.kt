/*
 * Runs the app's Room database against SQLite under Robolectric. It saves orders and messages
 * through the shared DAOs and reads them back as the screens do, and it opens a hand-built
 * version-1 file with the app's migrations. KeepAppState empties the shared database before and
 * after each test, so rows from one test do not reach another. Writes and blocking reads go
 * through inBackground because Room refuses the main thread, and LiveData queries are drained with
 * awaitValue.
 */
package com.lanreno.orders.terminal.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.lanreno.orders.terminal.KeepAppState
import com.lanreno.orders.terminal.awaitValue
import com.lanreno.orders.terminal.completeOrder
import com.lanreno.orders.terminal.data.entity.Message
import com.lanreno.orders.terminal.data.entity.OrderType
import com.lanreno.orders.terminal.data.enumerate.OrderStatus
import com.lanreno.orders.terminal.inBackground
import com.lanreno.orders.terminal.util.appContext
import com.lanreno.orders.terminal.util.db
import com.lanreno.orders.terminal.util.messageDao
import com.lanreno.orders.terminal.util.orderDao
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.rules.TestRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @get:Rule
    val appState: TestRule = KeepAppState()

    /** Orders with items saved as the app saves them, read back as the New list loads them. */
    @Test
    fun ordersWithItemsRoundTripFilteredByStatusAndSortedByTypeThenPickup() {
        // t is a base instant and the offsets are milliseconds, so pickupEarly is one hour after t
        // and pickupLate is two hours after it.
        val t = 1_700_000_000_000L
        val pickupLate = completeOrder("p-late", OrderType.PICKUP, Date(t + 7_200_000))
        val pickupEarly = completeOrder("p-early", OrderType.PICKUP, Date(t + 3_600_000), OrderStatus.ACKNOWLEDGED)
        val delivery = completeOrder("d", OrderType.DELIVERY, Date(t + 9_000_000))
        val eatIn = completeOrder("e", OrderType.EAT_IN, Date(t + 10_000_000))
        val confirmed = completeOrder("c", OrderType.EAT_IN, Date(t), OrderStatus.CONFIRMED)
        inBackground { listOf(pickupLate, pickupEarly, delivery, eatIn, confirmed).forEach { it.save() } }

        // Only NEW and ACKNOWLEDGED are asked for, so the CONFIRMED order must not come back even
        // though it has the earliest pickup.
        val loaded = orderDao.loadWithStatus(listOf(OrderStatus.NEW, OrderStatus.ACKNOWLEDGED)).awaitValue()

        // eatIn, delivery, then pickup by pickup time; the CONFIRMED order is left out.
        assertEquals(listOf(eatIn, delivery, pickupEarly, pickupLate), loaded)
        // The third result is pickupEarly, and its one item must carry that order's id, which
        // shows that items are joined back to the right order.
        assertEquals(listOf("p-early"), loaded[2].orderItems.map { it.orderId })
    }

    /** A server message saved, kept on a clashing save, then marked shown. */
    @Test
    fun messageIsSavedIgnoredOnDuplicateAndUpdated() {
        val message = Message(message = "Hello", id = "m1", created = Date(1_700_000_000_000))
        inBackground {
            messageDao.save(message)
            // The second save uses the same id but different text, and the stored row must keep
            // "Hello", so a clashing insert is ignored rather than replacing the row.
            messageDao.save(message.copy(message = "Other"))
        }
        assertEquals(listOf(message), inBackground { messageDao.getAll() })

        // update matches the row by its primary key id, so the copy overwrites the stored shown
        // flag and shownAt.
        inBackground { messageDao.update(message.copy(shown = true, shownAt = 5)) }
        assertEquals(listOf(message.copy(shown = true, shownAt = 5)), inBackground { messageDao.getAll() })
    }

    /** A version-1 file is migrated to version 5 when the app's builder opens it. */
    @Test
    fun versionOneFileIsMigratedToVersionFive() {
        val file = appContext.getDatabasePath("delivery.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            // Version 5's schema less what migrations 1->2 .. 4->5 add.
            execSQL("CREATE TABLE `orders` (`id` TEXT NOT NULL, `restaurantId` TEXT NOT NULL, `totalPrice` TEXT NOT NULL, `type` TEXT NOT NULL, `created` INTEGER NOT NULL, `pickup` INTEGER, `status` INTEGER NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `city` TEXT, `street` TEXT, `zip` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `orderItems` (`orderId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `price` TEXT NOT NULL, `amount` TEXT NOT NULL, `description` TEXT, `externalId` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE INDEX `index_orderItems_orderId` ON `orderItems` (`orderId`)")
            execSQL("CREATE TABLE `messages` (`shown` INTEGER NOT NULL, `shownAt` INTEGER NOT NULL, `message` TEXT NOT NULL, `id` TEXT NOT NULL, `created` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            // The row stores status 0 and the type text 'delivery'. After migration it must load
            // as a NEW delivery order, read through the same converters as new rows.
            execSQL("INSERT INTO orders (id, restaurantId, totalPrice, type, created, pickup, status, email, name, phone) VALUES ('old', 'R1', '10', 'delivery', 1, 2, 0, '', 'Jana', '1')")
            // The file's user version of 1 is what makes Room run every migration from 1 upward
            // when it opens the file.
            version = 1
            close()
        }

        // As util/Singletons.kt builds the app's database.
        val migrated = Room.databaseBuilder(appContext, AppDatabase::class.java, "delivery.db")
            .addMigrations(*migrations)
            .build()
        // Opening runs the migrations and Room's schema check (a missing step or column throws here).
        assertEquals(5, inBackground { migrated.openHelper.writableDatabase.version })
        // single() fails unless exactly the one old row is found among the NEW orders.
        val old = migrated.orderDao().loadWithStatus(listOf(OrderStatus.NEW)).awaitValue().single().order
        assertEquals(OrderType.DELIVERY, old.type)
        // The columns behind note and onlinePaymentInfo are not in the version-1 schema, so they
        // hold nothing for this row.
        assertNull(old.note)
        assertNull(old.onlinePaymentInfo)
        // This database is built here rather than taken from the shared one, so the test closes it
        // itself.
        migrated.close()
    }
}

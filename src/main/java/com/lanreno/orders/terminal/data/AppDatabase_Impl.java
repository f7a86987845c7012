/*
 * Room database implementation for three tables, orders, orderItems and messages, at schema
 * version 5. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, migrates and
 * validates those tables, then hands it to the configured SQLite helper factory. onOpen stores the
 * opened database and starts invalidation tracking, which createInvalidationTracker sets up for
 * the same three table names. clearAllTables empties every table in one transaction and compacts
 * the file, and orderDao and messageDao each lazily create one DAO bound to this database.
 */
package com.lanreno.orders.terminal.data;

import android.content.Context;
import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.lanreno.orders.terminal.data.dao.MessageDao;
import com.lanreno.orders.terminal.data.dao.MessageDao_Impl;
import com.lanreno.orders.terminal.data.dao.OrderDao;
import com.lanreno.orders.terminal.data.dao.OrderDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Written once under the lock in messageDao or orderDao; volatile so a thread reading it
     * outside the lock sees a fully constructed DAO, not a half-published one.
     */
    private volatile MessageDao _messageDao;
    private volatile OrderDao _orderDao;

    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(5) declares schema version 5; every table, index and column created below must
        // match what onValidateSchema expects for that version.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            // Builds the full schema from nothing; IF NOT EXISTS makes each statement a no-op for
            // objects already present.
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns here must stay in step with _columnsOrders in onValidateSchema: for
                // example, id is TEXT NOT NULL and the primary key while note is nullable TEXT, so
                // changing either side alone makes validation fail.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` TEXT NOT NULL, `restaurantId` TEXT NOT NULL, `totalPrice` TEXT NOT NULL, `type` TEXT NOT NULL, `created` INTEGER NOT NULL, `note` TEXT, `pickup` INTEGER, `status` INTEGER NOT NULL, `tableId` TEXT, `tableName` TEXT, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `city` TEXT, `street` TEXT, `zip` TEXT, `onlinePayment` INTEGER, `onlinePaymentStatus` TEXT, `onlinePaymentPayuId` TEXT, `onlinePaymentProvider` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_order_type` ON `orders` (`type`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_order_status` ON `orders` (`status`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `orderItems` (`orderId` TEXT NOT NULL, `id` TEXT NOT NULL, `name` TEXT NOT NULL, `price` TEXT NOT NULL, `amount` TEXT NOT NULL, `description` TEXT, `externalId` TEXT, PRIMARY KEY(`id`))");
                // orderItems links to orders only through this indexed orderId column; no foreign
                // key is declared, which is why validation expects an empty foreign-key set.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_orderItems_orderId` ON `orderItems` (`orderId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`shown` INTEGER NOT NULL, `shownAt` INTEGER NOT NULL, `message` TEXT NOT NULL, `id` TEXT NOT NULL, `created` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores the identity hash at the fixed row id 42; the same string is passed as
                // the first hash to RoomOpenHelper below, so both copies must change together.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b4a407e6c69ef5efd64dd3cdb28f406e')");
            }

            // Drops the three entity tables but not room_master_table; IF EXISTS lets this run on
            // a partly created database.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `orders`");
                _db.execSQL("DROP TABLE IF EXISTS `orderItems`");
                _db.execSQL("DROP TABLE IF EXISTS `messages`");
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            public void onCreate(SupportSQLiteDatabase _db) {
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // The opened handle is stored first so that the invalidation tracker initialized
                // next, and the callbacks after it, see a ready database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        Objects.requireNonNull((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i));
                    }
                }
            }

            // Collects every trigger name into a list first and closes the cursor in finally, so
            // no DROP runs while the sqlite_master cursor is still open.
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                ArrayList<String> _trigNames = new ArrayList<>();
                Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
                try {
                    while (_cursor.moveToNext()) {
                        _trigNames.add(_cursor.getString(0));
                    }
                } finally {
                    _cursor.close();
                }
                for (String trigNames : _trigNames) {
                    // Only triggers with the room_fts_content_sync_ prefix are dropped; every
                    // other trigger is kept.
                    if (trigNames.startsWith("room_fts_content_sync_")) {
                        _db.execSQL("DROP TRIGGER IF EXISTS " + trigNames);
                    }
                }
            }

            // Empty: no triggers are recreated after migration.
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Rebuilds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds in the file; it stops at the first mismatch, checking orders,
            // then orderItems, then messages, and returns a failed result carrying both
            // descriptions.
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Map capacity equals the column count, 20. Each Column gives the name, SQL type,
                // not-null flag and primary-key position, where 1 marks id as the sole key column
                // and 0 means the column is not part of the key.
                HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<>(20);
                _columnsOrders.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsOrders.put("restaurantId", new TableInfo.Column("restaurantId", "TEXT", true, 0, null, 1));
                _columnsOrders.put("totalPrice", new TableInfo.Column("totalPrice", "TEXT", true, 0, null, 1));
                _columnsOrders.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsOrders.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsOrders.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                _columnsOrders.put("pickup", new TableInfo.Column("pickup", "INTEGER", false, 0, null, 1));
                _columnsOrders.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsOrders.put("tableId", new TableInfo.Column("tableId", "TEXT", false, 0, null, 1));
                _columnsOrders.put("tableName", new TableInfo.Column("tableName", "TEXT", false, 0, null, 1));
                _columnsOrders.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, 1));
                _columnsOrders.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsOrders.put("phone", new TableInfo.Column("phone", "TEXT", true, 0, null, 1));
                _columnsOrders.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, 1));
                _columnsOrders.put("street", new TableInfo.Column("street", "TEXT", false, 0, null, 1));
                _columnsOrders.put("zip", new TableInfo.Column("zip", "TEXT", false, 0, null, 1));
                _columnsOrders.put("onlinePayment", new TableInfo.Column("onlinePayment", "INTEGER", false, 0, null, 1));
                _columnsOrders.put("onlinePaymentStatus", new TableInfo.Column("onlinePaymentStatus", "TEXT", false, 0, null, 1));
                _columnsOrders.put("onlinePaymentPayuId", new TableInfo.Column("onlinePaymentPayuId", "TEXT", false, 0, null, 1));
                _columnsOrders.put("onlinePaymentProvider", new TableInfo.Column("onlinePaymentProvider", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesOrders = new HashSet<>(2);
                // Index names, the false uniqueness flag and the column lists must equal those
                // created in createAllTables, since the TableInfo comparison covers indices too.
                _indicesOrders.add(new TableInfo.Index("index_order_type", false, Arrays.asList("type")));
                _indicesOrders.add(new TableInfo.Index("index_order_status", false, Arrays.asList("status")));
                TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
                TableInfo _existingOrders = TableInfo.read(_db, "orders");
                // equals compares columns, foreign keys and indices; an extra column in the file
                // or a changed nullability is enough to fail.
                if (!_infoOrders.equals(_existingOrders)) {
                    return new RoomOpenHelper.ValidationResult(false, "orders(com.lanreno.orders.terminal.data.entity.Order).\n Expected:\n" + _infoOrders + "\n Found:\n" + _existingOrders);
                }
                HashMap<String, TableInfo.Column> _columnsOrderItems = new HashMap<>(7);
                _columnsOrderItems.put("orderId", new TableInfo.Column("orderId", "TEXT", true, 0, null, 1));
                _columnsOrderItems.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsOrderItems.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsOrderItems.put("price", new TableInfo.Column("price", "TEXT", true, 0, null, 1));
                _columnsOrderItems.put("amount", new TableInfo.Column("amount", "TEXT", true, 0, null, 1));
                _columnsOrderItems.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsOrderItems.put("externalId", new TableInfo.Column("externalId", "TEXT", false, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysOrderItems = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesOrderItems = new HashSet<>(1);
                _indicesOrderItems.add(new TableInfo.Index("index_orderItems_orderId", false, Arrays.asList("orderId")));
                TableInfo _infoOrderItems = new TableInfo("orderItems", _columnsOrderItems, _foreignKeysOrderItems, _indicesOrderItems);
                TableInfo _existingOrderItems = TableInfo.read(_db, "orderItems");
                if (!_infoOrderItems.equals(_existingOrderItems)) {
                    return new RoomOpenHelper.ValidationResult(false, "orderItems(com.lanreno.orders.terminal.data.entity.OrderItem).\n Expected:\n" + _infoOrderItems + "\n Found:\n" + _existingOrderItems);
                }
                HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<>(5);
                _columnsMessages.put("shown", new TableInfo.Column("shown", "INTEGER", true, 0, null, 1));
                _columnsMessages.put("shownAt", new TableInfo.Column("shownAt", "INTEGER", true, 0, null, 1));
                _columnsMessages.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
                _columnsMessages.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsMessages.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesMessages = new HashSet<>(0);
                TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
                TableInfo _existingMessages = TableInfo.read(_db, "messages");
                if (!_infoMessages.equals(_existingMessages)) {
                    return new RoomOpenHelper.ValidationResult(false, "messages(com.lanreno.orders.terminal.data.entity.Message).\n Expected:\n" + _infoMessages + "\n Found:\n" + _existingMessages);
                }
                // All three tables matched, so no message is needed.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b4a407e6c69ef5efd64dd3cdb28f406e", "e1304a78adfe25240e3090d4151195df");
        Context _context = configuration.context;
        String _name = configuration.name;
        // A null context is rejected with IllegalArgumentException before any helper is built.
        if (_context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // Only the framework helper factory is supported here
        Objects.requireNonNull((FrameworkSQLiteOpenHelperFactory) configuration.sqliteOpenHelperFactory);
        // The open callback built above is attached here, so the create, migrate, open and
        // validate steps all run through it when the helper opens the file.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build());
    }

    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // The tracked table names must match the CREATE TABLE names exactly; there are no shadow
        // tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "orders", "orderItems", "messages");
    }

    /**
     * Runs the three DELETEs in one transaction, so either all tables are emptied or, if a
     * statement throws, none are; the exception still propagates after the finally block.
     */
    public void clearAllTables() {
        // Refuses to run on the main thread unless main-thread queries were allowed when the
        // database was built.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `orders`");
            _db.execSQL("DELETE FROM `orderItems`");
            _db.execSQL("DELETE FROM `messages`");
            super.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back.
            super.endTransaction();
            // A full WAL checkpoint moves logged pages into the main file before VACUUM reclaims
            // the freed space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when an outer
            // transaction is still open, for example when this call is nested inside one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy init: the fast path skips locking once the DAO exists, and the
     * synchronized recheck stops two threads from each creating one.
     */
    public OrderDao orderDao() {
        if (this._orderDao != null) {
            return this._orderDao;
        }
        synchronized (this) {
            if (this._orderDao == null) {
                this._orderDao = new OrderDao_Impl(this);
            }
        }
        return this._orderDao;
    }

    /**
     * Same pattern as orderDao, also locking on this, so the two DAOs share one monitor.
     */
    public MessageDao messageDao() {
        if (this._messageDao != null) {
            return this._messageDao;
        }
        synchronized (this) {
            if (this._messageDao == null) {
                this._messageDao = new MessageDao_Impl(this);
            }
        }
        return this._messageDao;
    }
}

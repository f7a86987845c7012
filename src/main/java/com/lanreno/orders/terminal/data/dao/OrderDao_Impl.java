/*
 * Stores orders and their line items in a Room-managed SQLite database and serves observable
 * queries over them. Two insertion adapters turn Order and OrderItem objects into rows: Customer,
 * Address and OnlinePaymentInfo are spread across flat columns, prices become strings, dates
 * become long timestamps, and enums become strings or ints through the shared converters. Each
 * read method builds its SQL with one placeholder per status and binds each status through the
 * same int converter used on insert. It then wraps a Callable in LiveData that reruns whenever a
 * listed table changes. Queries that return CompleteOrder read the order rows first, collect their
 * ids into a map, fill each id's item list with batched orderItems queries, and then pair each
 * order with its list.
 */
package com.lanreno.orders.terminal.data.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanreno.orders.terminal.data.converter.BigDecimalTypeConverter;
import com.lanreno.orders.terminal.data.converter.DateTypeConverter;
import com.lanreno.orders.terminal.data.converter.IntEnumTypeConverter;
import com.lanreno.orders.terminal.data.converter.StringEnumTypeConverter;
import com.lanreno.orders.terminal.data.entity.Address;
import com.lanreno.orders.terminal.data.entity.Customer;
import com.lanreno.orders.terminal.data.entity.OnlinePaymentInfo;
import com.lanreno.orders.terminal.data.entity.Order;
import com.lanreno.orders.terminal.data.entity.OrderItem;
import com.lanreno.orders.terminal.data.entity.OrderType;
import com.lanreno.orders.terminal.data.enumerate.OnlinePaymentStatus;
import com.lanreno.orders.terminal.data.enumerate.OrderStatus;
import com.lanreno.orders.terminal.data.obj.CompleteOrder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Implements OrderDao over one RoomDatabase. The four converter instances are created once per DAO
 * and shared by both insertion adapters, every query callable and the item fetch helper, so the
 * stored encoding of a value is the same on write and read.
 */
@SuppressWarnings("unchecked")
public final class OrderDao_Impl implements OrderDao {
  /**
   * Every transaction, statement and cursor in this class goes through this handle. Each
   * beginTransaction below is paired with an endTransaction in a finally block, so a thrown
   * exception still closes the transaction instead of leaving it open on the thread.
   */
  private final RoomDatabase __db;

  /**
   * Writes Order rows with INSERT OR REPLACE. A row that conflicts on the table's primary or
   * unique key is deleted and the new one inserted, so saving an order again with the same id
   * overwrites it instead of failing.
   */
  private final EntityInsertionAdapter<Order> __insertionAdapterOfOrder;

  /**
   * Writes OrderItem rows, also with INSERT OR REPLACE. Items are linked to orders only through
   * the orderId column that this adapter binds first.
   */
  private final EntityInsertionAdapter<OrderItem> __insertionAdapterOfOrderItem;

  /**
   * Stores BigDecimal values (order total, item price and amount) as strings and parses them back
   * with toBigDecimal, so the stored text must stay parseable by that converter.
   */
  private final BigDecimalTypeConverter __bigDecimalTypeConverter = new BigDecimalTypeConverter();

  /**
   * Converts OrderType and OnlinePaymentStatus to and from strings. The ORDER BY CASE clauses
   * compare the stored type text with literal strings, so these stored strings drive the sort
   * order.
   */
  private final StringEnumTypeConverter __stringEnumTypeConverter = new StringEnumTypeConverter();

  /**
   * Converts Date to a nullable Long timestamp and back. The created and pickup columns therefore
   * hold numbers, and ORDER BY pickup sorts them numerically.
   */
  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  /**
   * Converts OrderStatus to a nullable Integer and back. The same converter encodes the status on
   * insert and encodes each query argument in the IN filters, which is what lets those filters
   * match stored rows.
   */
  private final IntEnumTypeConverter __intEnumTypeConverter = new IntEnumTypeConverter();

  /**
   * Field initializers run before this body, so the converters already exist when the anonymous
   * adapters below capture them. Both adapters keep a reference to the same database.
   */
  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes bind positions 1 to 20 in bind below. Adding or moving a column
        // means changing both this list and every matching bind index, or values land in the wrong
        // columns.
        return "INSERT OR REPLACE INTO `orders` (`id`,`restaurantId`,`totalPrice`,`type`,`created`,`note`,`pickup`,`status`,`tableId`,`tableName`,`email`,`name`,`phone`,`city`,`street`,`zip`,`onlinePayment`,`onlinePaymentStatus`,`onlinePaymentPayuId`,`onlinePaymentProvider`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // SQLite bind indexes start at 1. Each nullable String is bound as NULL or as its text,
        // and the same pattern repeats for every plain String column.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getRestaurantId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRestaurantId());
        }
        final String _tmp;
        // The total price goes through the converter first. A null converter result binds NULL,
        // and any other result is bound as text in column 3.
        _tmp = __bigDecimalTypeConverter.fromBigDecimal(value.getTotalPrice());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        // The order type is stored as the converter's string. The CASE in the ordered queries
        // sorts only 'eatIn', 'delivery' and 'pickup', so any other stored string gets a NULL sort
        // key.
        _tmp_1 = __stringEnumTypeConverter.fromStringEnum(value.getType());
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        final Long _tmp_2;
        // created is stored as a Long timestamp. A null result from the converter becomes NULL in
        // column 5.
        _tmp_2 = __dateTypeConverter.toTimestamp(value.getCreated());
        if (_tmp_2 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_2);
        }
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        final Long _tmp_3;
        // pickup is stored the same way as created. It is the secondary sort key in loadWithStatus
        // and newOrdersByPickup and the only key in loadWithStatusOrderedByPickup.
        _tmp_3 = __dateTypeConverter.toTimestamp(value.getPickup());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_3);
        }
        final Integer _tmp_4;
        // The status integer bound here is what the status IN (...) and status = ? filters compare
        // against. Changing the converter's mapping would make existing rows stop matching new
        // queries.
        _tmp_4 = __intEnumTypeConverter.fromIntEnum(value.getStatus());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_4);
        }
        if (value.getTableId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTableId());
        }
        if (value.getTableName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTableName());
        }
        // The customer is spread over columns 11 to 13. A null customer binds all three as NULL,
        // and the read side builds a null Customer when all three are NULL. A Customer whose
        // email, name and phone are all null is therefore read back as null.
        final Customer _tmpCustomer = value.getCustomer();
        if (_tmpCustomer != null) {
          if (_tmpCustomer.getEmail() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCustomer.getEmail());
          }
          if (_tmpCustomer.getName() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpCustomer.getName());
          }
          if (_tmpCustomer.getPhone() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCustomer.getPhone());
          }
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
        // The delivery address uses columns 14 to 16 and follows the same rule as the customer. A
        // null address and an address with null city, street and zip are stored identically and
        // both read back as null.
        final Address _tmpDeliveryAddress = value.getDeliveryAddress();
        if (_tmpDeliveryAddress != null) {
          if (_tmpDeliveryAddress.getCity() == null) {
            stmt.bindNull(14);
          } else {
            stmt.bindString(14, _tmpDeliveryAddress.getCity());
          }
          if (_tmpDeliveryAddress.getStreet() == null) {
            stmt.bindNull(15);
          } else {
            stmt.bindString(15, _tmpDeliveryAddress.getStreet());
          }
          if (_tmpDeliveryAddress.getZip() == null) {
            stmt.bindNull(16);
          } else {
            stmt.bindString(16, _tmpDeliveryAddress.getZip());
          }
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        final OnlinePaymentInfo _tmpOnlinePaymentInfo = value.getOnlinePaymentInfo();
        // When payment info is present, column 17 always gets 0 or 1. The row is therefore never
        // all-NULL across columns 17 to 20, so the read side rebuilds an OnlinePaymentInfo even
        // when status, id and provider are null.
        if (_tmpOnlinePaymentInfo != null) {
          final int _tmp_5;
          // The boolean is stored as an integer because SQLite has no boolean type. Reads treat
          // any non-zero value as true.
          _tmp_5 = _tmpOnlinePaymentInfo.getOnlinePayment() ? 1 : 0;
          stmt.bindLong(17, _tmp_5);
          final String _tmp_6;
          _tmp_6 = __stringEnumTypeConverter.fromStringEnum(_tmpOnlinePaymentInfo.getOnlinePaymentStatus());
          if (_tmp_6 == null) {
            stmt.bindNull(18);
          } else {
            stmt.bindString(18, _tmp_6);
          }
          if (_tmpOnlinePaymentInfo.getOnlinePaymentPayuId() == null) {
            stmt.bindNull(19);
          } else {
            stmt.bindString(19, _tmpOnlinePaymentInfo.getOnlinePaymentPayuId());
          }
          if (_tmpOnlinePaymentInfo.getOnlinePaymentProvider() == null) {
            stmt.bindNull(20);
          } else {
            stmt.bindString(20, _tmpOnlinePaymentInfo.getOnlinePaymentProvider());
          }
        } else {
          // With no payment info all four columns are NULL, which is exactly the case where the
          // read side returns null OnlinePaymentInfo.
          stmt.bindNull(17);
          stmt.bindNull(18);
          stmt.bindNull(19);
          stmt.bindNull(20);
        }
      }
    };
    // Binds item rows. Column 1 is orderId, the value the relation fetch later matches against the
    // ids of the loaded orders.
    this.__insertionAdapterOfOrderItem = new EntityInsertionAdapter<OrderItem>(__db) {
      @Override
      public String createQuery() {
        // Seven columns bound in this order. orderId is first here but is set on the OrderItem
        // through a setter on read, not through its constructor.
        return "INSERT OR REPLACE INTO `orderItems` (`orderId`,`id`,`name`,`price`,`amount`,`description`,`externalId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderItem value) {
        // An item whose orderId is null is stored with NULL in the key column. The relation fetch
        // looks up lists by the row's orderId, so such an item never appears under any order.
        if (value.getOrderId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getOrderId());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final String _tmp;
        // Price and amount share the BigDecimal converter, so both are stored as text in columns 4
        // and 5.
        _tmp = __bigDecimalTypeConverter.fromBigDecimal(value.getPrice());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __bigDecimalTypeConverter.fromBigDecimal(value.getAmount());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getExternalId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getExternalId());
        }
      }
    };
  }

  /**
   * Checks that this blocking call is not made inside a suspending Room transaction, then writes
   * all orders in one transaction. If any bind or insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls every row in this call back. An empty array commits an empty
   * transaction.
   */
  @Override
  public void insert(final Order... requests) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter compiles the INSERT statement once and rebinds it for each order in array
      // order. If one id appears twice in the array, the later order replaces the earlier one.
      __insertionAdapterOfOrder.insert(requests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The SQL is built on each call because the number of placeholders depends on status.size(). For
   * example, three statuses produce "status IN (?,?,?)" and three bound arguments.
   */
  @Override
  public LiveData<List<CompleteOrder>> loadWithStatus(final List<? extends OrderStatus> status) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM orders");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE status IN (");
    final int _inputSize = status.size();
    // Appends _inputSize comma-separated question marks. The bind loop below must then fill
    // exactly that many arguments, starting at index 1.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // Orders sort by type rank first (eatIn 1, delivery 5, pickup 10) and then by pickup time
    // ascending. For example, a delivery due at 12:00 comes before a pickup due at 11:00 because 5
    // < 10. A type outside the CASE gets NULL, which SQLite sorts before every number in ascending
    // order.
    _stringBuilder.append("        ORDER BY CASE type WHEN 'eatIn' THEN 1 WHEN 'delivery' THEN 5 WHEN 'pickup' THEN 10 END, pickup");
    _stringBuilder.append(" ASC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // Takes a statement from Room's pool sized for _argCount arguments. The statement is kept for
    // every rerun of the LiveData and returned to the pool only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in the list's iteration order. A status the converter maps to null is
    // bound as NULL, and NULL never equals anything in an IN comparison, so that status matches no
    // rows.
    for (OrderStatus _item : status) {
      final Integer _tmp;
      _tmp = __intEnumTypeConverter.fromIntEnum(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // The LiveData reruns the callable when either orderItems or orders is invalidated. Both
    // tables are observed because each result includes item lists, so inserting only an item still
    // refreshes the screen.
    return __db.getInvalidationTracker().createLiveData(new String[]{"orderItems","orders"}, true, new Callable<List<CompleteOrder>>() {
      @Override
      public List<CompleteOrder> call() throws Exception {
        // Reading the orders and then their items inside one transaction keeps both queries on the
        // same snapshot. Without it, a write between the two queries could attach items that do
        // not match the orders already read.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column positions are looked up once per run. getColumnIndexOrThrow fails fast if the
            // orders table lacks any of these columns, instead of returning -1 and misreading
            // later.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRestaurantId = CursorUtil.getColumnIndexOrThrow(_cursor, "restaurantId");
            final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfPickup = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
            final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
            final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
            final int _cursorIndexOfOnlinePayment = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePayment");
            final int _cursorIndexOfOnlinePaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentStatus");
            final int _cursorIndexOfOnlinePaymentPayuId = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentPayuId");
            final int _cursorIndexOfOnlinePaymentProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentProvider");
            // Maps each order id to the list that will hold its items. The same list object is
            // later handed to the CompleteOrder, so filling it in place is enough.
            final ArrayMap<String, ArrayList<OrderItem>> _collectionOrderItems = new ArrayMap<String, ArrayList<OrderItem>>();
            // First pass over the cursor: it only collects the distinct order ids. A repeated id
            // reuses its existing list, so the map holds one entry per id.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              ArrayList<OrderItem> _tmpOrderItemsCollection = _collectionOrderItems.get(_tmpKey);
              if (_tmpOrderItemsCollection == null) {
                _tmpOrderItemsCollection = new ArrayList<OrderItem>();
                _collectionOrderItems.put(_tmpKey, _tmpOrderItemsCollection);
              }
            }
            // Rewinds to before the first row so the second moveToNext loop starts at row 0.
            // Without this the cursor would already be past the end and the result list would be
            // empty.
            _cursor.moveToPosition(-1);
            // Runs the orderItems query for every collected id and appends the items to the lists
            // in the map before any CompleteOrder is built.
            __fetchRelationshiporderItemsAscomLanrenoOrdersTerminalDataEntityOrderItem(_collectionOrderItems);
            // Presizes the result to the row count, since each cursor row yields exactly one
            // CompleteOrder.
            final List<CompleteOrder> _result = new ArrayList<CompleteOrder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Order _tmpOrder;
              // A row in which every column is NULL gives a null Order. A CompleteOrder is still
              // added for it, holding a null order and whatever item list its id maps to.
              if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRestaurantId) && _cursor.isNull(_cursorIndexOfTotalPrice) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfPickup) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTableId) && _cursor.isNull(_cursorIndexOfTableName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip) && _cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
                _tmpOrder = null;
              } else {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpRestaurantId;
                _tmpRestaurantId = _cursor.getString(_cursorIndexOfRestaurantId);
                final BigDecimal _tmpTotalPrice;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTotalPrice);
                // The price text is turned back into a BigDecimal by the same converter that wrote
                // it.
                _tmpTotalPrice = __bigDecimalTypeConverter.toBigDecimal(_tmp);
                final OrderType _tmpType;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfType);
                _tmpType = __stringEnumTypeConverter.toOrderType(_tmp_1);
                final Date _tmpCreated;
                final Long _tmp_2;
                // getLong cannot report NULL, so the column is tested first. That way a NULL
                // timestamp reaches the converter as null rather than as a number.
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
                }
                _tmpCreated = __dateTypeConverter.fromTimestamp(_tmp_2);
                final String _tmpNote;
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                final Date _tmpPickup;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfPickup)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getLong(_cursorIndexOfPickup);
                }
                _tmpPickup = __dateTypeConverter.fromTimestamp(_tmp_3);
                final OrderStatus _tmpStatus;
                final Integer _tmp_4;
                // Status is read as an Integer only when not NULL, so the converter receives null
                // for a missing status instead of an int.
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
                }
                _tmpStatus = __intEnumTypeConverter.toOrderStatus(_tmp_4);
                final String _tmpTableId;
                _tmpTableId = _cursor.getString(_cursorIndexOfTableId);
                final String _tmpTableName;
                _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
                final Customer _tmpCustomer;
                // Mirrors the insert rule: the Customer is null only when email, name and phone
                // are all NULL. If any one is set, a Customer is built and the other fields stay
                // null.
                if (_cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone)) {
                  _tmpCustomer = null;
                } else {
                  final String _tmpEmail;
                  _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                  final String _tmpName;
                  _tmpName = _cursor.getString(_cursorIndexOfName);
                  final String _tmpPhone;
                  _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                  _tmpCustomer = new Customer(_tmpEmail,_tmpName,_tmpPhone);
                }
                final Address _tmpDeliveryAddress;
                // The address is null only when city, street and zip are all NULL.
                if (_cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip)) {
                  _tmpDeliveryAddress = null;
                } else {
                  final String _tmpCity;
                  _tmpCity = _cursor.getString(_cursorIndexOfCity);
                  final String _tmpStreet;
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                  final String _tmpZip;
                  _tmpZip = _cursor.getString(_cursorIndexOfZip);
                  _tmpDeliveryAddress = new Address(_tmpCity,_tmpStreet,_tmpZip);
                }
                final OnlinePaymentInfo _tmpOnlinePaymentInfo;
                // Payment info is null only when all four payment columns are NULL. Because insert
                // always writes 0 or 1 to column 17 when info is present, a stored info object is
                // always rebuilt.
                if (_cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
                  _tmpOnlinePaymentInfo = null;
                } else {
                  final boolean _tmpOnlinePayment_1;
                  final int _tmp_5;
                  _tmp_5 = _cursor.getInt(_cursorIndexOfOnlinePayment);
                  // Any non-zero value reads as true. For example, a stored 1 gives true and a
                  // stored 0 gives false.
                  _tmpOnlinePayment_1 = _tmp_5 != 0;
                  final OnlinePaymentStatus _tmpOnlinePaymentStatus;
                  final String _tmp_6;
                  _tmp_6 = _cursor.getString(_cursorIndexOfOnlinePaymentStatus);
                  _tmpOnlinePaymentStatus = __stringEnumTypeConverter.toOnlinePaymentStatus(_tmp_6);
                  final String _tmpOnlinePaymentPayuId;
                  _tmpOnlinePaymentPayuId = _cursor.getString(_cursorIndexOfOnlinePaymentPayuId);
                  final String _tmpOnlinePaymentProvider;
                  _tmpOnlinePaymentProvider = _cursor.getString(_cursorIndexOfOnlinePaymentProvider);
                  _tmpOnlinePaymentInfo = new OnlinePaymentInfo(_tmpOnlinePayment_1,_tmpOnlinePaymentStatus,_tmpOnlinePaymentPayuId,_tmpOnlinePaymentProvider);
                }
                _tmpOrder = new Order(_tmpId,_tmpRestaurantId,_tmpTotalPrice,_tmpType,_tmpCreated,_tmpNote,_tmpPickup,_tmpStatus,_tmpTableId,_tmpTableName,_tmpCustomer,_tmpDeliveryAddress,_tmpOnlinePaymentInfo);
              }
              // Finds the item list collected for this row's id. The fallback empty list covers
              // ids that have no entry in the map, so each CompleteOrder gets a non-null list.
              ArrayList<OrderItem> _tmpOrderItemsCollection_1 = _collectionOrderItems.get(_cursor.getString(_cursorIndexOfId));
              if (_tmpOrderItemsCollection_1 == null) {
                _tmpOrderItemsCollection_1 = new ArrayList<OrderItem>();
              }
              final CompleteOrder _item_1;
              _item_1 = new CompleteOrder(_tmpOrder,_tmpOrderItemsCollection_1);
              _result.add(_item_1);
            }
            // Marked successful only after every row is built. An exception while building rows
            // ends the read transaction without this mark.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Runs when the Callable is garbage-collected and returns the pooled statement. Releasing it
      // earlier would break later reruns that still bind through it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Same filtering, mapping and item attachment as loadWithStatus. The sort is by pickup time
   * only, latest first, and the callable opens no transaction of its own, so the orders query and
   * the item queries run as separate reads.
   */
  @Override
  public LiveData<List<CompleteOrder>> loadWithStatusOrderedByPickup(
      final List<? extends OrderStatus> status) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM orders");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE status IN (");
    final int _inputSize = status.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    // With DESC the latest pickup comes first. SQLite sorts NULL as smallest, so orders with no
    // pickup time come last here.
    _stringBuilder.append("        ORDER BY pickup DESC");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (OrderStatus _item : status) {
      final Integer _tmp;
      _tmp = __intEnumTypeConverter.fromIntEnum(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    // The false flag marks this computation as not transactional, matching the callable below,
    // which never calls beginTransaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"orderItems","orders"}, false, new Callable<List<CompleteOrder>>() {
      @Override
      public List<CompleteOrder> call() throws Exception {
        // This cursor is read twice, once to collect ids and once to build results, with the item
        // fetch running between the two passes.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfRestaurantId = CursorUtil.getColumnIndexOrThrow(_cursor, "restaurantId");
          final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfPickup = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
          final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
          final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
          final int _cursorIndexOfOnlinePayment = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePayment");
          final int _cursorIndexOfOnlinePaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentStatus");
          final int _cursorIndexOfOnlinePaymentPayuId = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentPayuId");
          final int _cursorIndexOfOnlinePaymentProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentProvider");
          final ArrayMap<String, ArrayList<OrderItem>> _collectionOrderItems = new ArrayMap<String, ArrayList<OrderItem>>();
          while (_cursor.moveToNext()) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfId);
            ArrayList<OrderItem> _tmpOrderItemsCollection = _collectionOrderItems.get(_tmpKey);
            if (_tmpOrderItemsCollection == null) {
              _tmpOrderItemsCollection = new ArrayList<OrderItem>();
              _collectionOrderItems.put(_tmpKey, _tmpOrderItemsCollection);
            }
          }
          // Rewinds before the second pass, for the same reason as in loadWithStatus.
          _cursor.moveToPosition(-1);
          // Fills the item lists in place before the CompleteOrder objects are created.
          __fetchRelationshiporderItemsAscomLanrenoOrdersTerminalDataEntityOrderItem(_collectionOrderItems);
          final List<CompleteOrder> _result = new ArrayList<CompleteOrder>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Order _tmpOrder;
            // An all-NULL row again yields a null Order that is still paired with an item list.
            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRestaurantId) && _cursor.isNull(_cursorIndexOfTotalPrice) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfPickup) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTableId) && _cursor.isNull(_cursorIndexOfTableName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip) && _cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
              _tmpOrder = null;
            } else {
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpRestaurantId;
              _tmpRestaurantId = _cursor.getString(_cursorIndexOfRestaurantId);
              final BigDecimal _tmpTotalPrice;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfTotalPrice);
              _tmpTotalPrice = __bigDecimalTypeConverter.toBigDecimal(_tmp);
              final OrderType _tmpType;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfType);
              _tmpType = __stringEnumTypeConverter.toOrderType(_tmp_1);
              final Date _tmpCreated;
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfCreated)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
              }
              _tmpCreated = __dateTypeConverter.fromTimestamp(_tmp_2);
              final String _tmpNote;
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
              final Date _tmpPickup;
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfPickup)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfPickup);
              }
              _tmpPickup = __dateTypeConverter.fromTimestamp(_tmp_3);
              final OrderStatus _tmpStatus;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
              }
              _tmpStatus = __intEnumTypeConverter.toOrderStatus(_tmp_4);
              final String _tmpTableId;
              _tmpTableId = _cursor.getString(_cursorIndexOfTableId);
              final String _tmpTableName;
              _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
              final Customer _tmpCustomer;
              if (_cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone)) {
                _tmpCustomer = null;
              } else {
                final String _tmpEmail;
                _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                _tmpCustomer = new Customer(_tmpEmail,_tmpName,_tmpPhone);
              }
              final Address _tmpDeliveryAddress;
              if (_cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip)) {
                _tmpDeliveryAddress = null;
              } else {
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                final String _tmpStreet;
                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                final String _tmpZip;
                _tmpZip = _cursor.getString(_cursorIndexOfZip);
                _tmpDeliveryAddress = new Address(_tmpCity,_tmpStreet,_tmpZip);
              }
              final OnlinePaymentInfo _tmpOnlinePaymentInfo;
              if (_cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
                _tmpOnlinePaymentInfo = null;
              } else {
                final boolean _tmpOnlinePayment_1;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfOnlinePayment);
                _tmpOnlinePayment_1 = _tmp_5 != 0;
                final OnlinePaymentStatus _tmpOnlinePaymentStatus;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfOnlinePaymentStatus);
                _tmpOnlinePaymentStatus = __stringEnumTypeConverter.toOnlinePaymentStatus(_tmp_6);
                final String _tmpOnlinePaymentPayuId;
                _tmpOnlinePaymentPayuId = _cursor.getString(_cursorIndexOfOnlinePaymentPayuId);
                final String _tmpOnlinePaymentProvider;
                _tmpOnlinePaymentProvider = _cursor.getString(_cursorIndexOfOnlinePaymentProvider);
                _tmpOnlinePaymentInfo = new OnlinePaymentInfo(_tmpOnlinePayment_1,_tmpOnlinePaymentStatus,_tmpOnlinePaymentPayuId,_tmpOnlinePaymentProvider);
              }
              _tmpOrder = new Order(_tmpId,_tmpRestaurantId,_tmpTotalPrice,_tmpType,_tmpCreated,_tmpNote,_tmpPickup,_tmpStatus,_tmpTableId,_tmpTableName,_tmpCustomer,_tmpDeliveryAddress,_tmpOnlinePaymentInfo);
            }
            // Uses the empty-list fallback when the id has no collected entry.
            ArrayList<OrderItem> _tmpOrderItemsCollection_1 = _collectionOrderItems.get(_cursor.getString(_cursorIndexOfId));
            if (_tmpOrderItemsCollection_1 == null) {
              _tmpOrderItemsCollection_1 = new ArrayList<OrderItem>();
            }
            final CompleteOrder _item_1;
            _item_1 = new CompleteOrder(_tmpOrder,_tmpOrderItemsCollection_1);
            _result.add(_item_1);
          }
          // Returns directly, because there is no transaction to mark or end in this method.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Counts matching orders. Only the orders table is observed, because the count does not depend
   * on items, so item inserts do not trigger a recount.
   */
  @Override
  public LiveData<Integer> countOrdersWithStatusIn(final List<? extends OrderStatus> status) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT COUNT(*)");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM orders");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE status IN (");
    final int _inputSize = status.size();
    // Same placeholder building as the list queries. For example, two statuses produce "IN (?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (OrderStatus _item : status) {
      final Integer _tmp;
      _tmp = __intEnumTypeConverter.fromIntEnum(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // The false flag skips cursor copying, which the list queries request. A single count
          // value is read here.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final Integer _result;
            // COUNT(*) returns one row even when nothing matches, so for no matching orders this
            // yields 0, not null. The null branches apply only if the first column is NULL or the
            // cursor has no row.
            if (_cursor.moveToFirst()) {
              if (_cursor.isNull(0)) {
                _result = null;
              } else {
                _result = _cursor.getInt(0);
              }
            } else {
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns plain Orders, with no items and no ORDER BY, so row order is whatever SQLite returns.
   * Only the orders table is observed.
   */
  @Override
  public LiveData<List<Order>> loadNewOrders(final List<? extends OrderStatus> status) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" ");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM orders");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE status IN (");
    final int _inputSize = status.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (OrderStatus _item : status) {
      final Integer _tmp;
      _tmp = __intEnumTypeConverter.fromIntEnum(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _tmp);
      }
      _argIndex ++;
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, true, new Callable<List<Order>>() {
      @Override
      public List<Order> call() throws Exception {
        __db.beginTransaction();
        try {
          // No item relation is needed here, so the cursor is read in a single pass with no
          // rewind.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRestaurantId = CursorUtil.getColumnIndexOrThrow(_cursor, "restaurantId");
            final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfPickup = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
            final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
            final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
            final int _cursorIndexOfOnlinePayment = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePayment");
            final int _cursorIndexOfOnlinePaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentStatus");
            final int _cursorIndexOfOnlinePaymentPayuId = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentPayuId");
            final int _cursorIndexOfOnlinePaymentProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentProvider");
            // Unlike the CompleteOrder queries, this method has no all-NULL check. Every row
            // becomes a non-null Order, possibly with all fields null.
            final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Order _item_1;
              final String _tmpId;
              _tmpId = _cursor.getString(_cursorIndexOfId);
              final String _tmpRestaurantId;
              _tmpRestaurantId = _cursor.getString(_cursorIndexOfRestaurantId);
              final BigDecimal _tmpTotalPrice;
              final String _tmp;
              _tmp = _cursor.getString(_cursorIndexOfTotalPrice);
              _tmpTotalPrice = __bigDecimalTypeConverter.toBigDecimal(_tmp);
              final OrderType _tmpType;
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfType);
              _tmpType = __stringEnumTypeConverter.toOrderType(_tmp_1);
              final Date _tmpCreated;
              final Long _tmp_2;
              if (_cursor.isNull(_cursorIndexOfCreated)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
              }
              _tmpCreated = __dateTypeConverter.fromTimestamp(_tmp_2);
              final String _tmpNote;
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
              final Date _tmpPickup;
              final Long _tmp_3;
              if (_cursor.isNull(_cursorIndexOfPickup)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getLong(_cursorIndexOfPickup);
              }
              _tmpPickup = __dateTypeConverter.fromTimestamp(_tmp_3);
              final OrderStatus _tmpStatus;
              final Integer _tmp_4;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
              }
              _tmpStatus = __intEnumTypeConverter.toOrderStatus(_tmp_4);
              final String _tmpTableId;
              _tmpTableId = _cursor.getString(_cursorIndexOfTableId);
              final String _tmpTableName;
              _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
              final Customer _tmpCustomer;
              if (_cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone)) {
                _tmpCustomer = null;
              } else {
                final String _tmpEmail;
                _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final String _tmpPhone;
                _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                _tmpCustomer = new Customer(_tmpEmail,_tmpName,_tmpPhone);
              }
              final Address _tmpDeliveryAddress;
              if (_cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip)) {
                _tmpDeliveryAddress = null;
              } else {
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                final String _tmpStreet;
                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                final String _tmpZip;
                _tmpZip = _cursor.getString(_cursorIndexOfZip);
                _tmpDeliveryAddress = new Address(_tmpCity,_tmpStreet,_tmpZip);
              }
              final OnlinePaymentInfo _tmpOnlinePaymentInfo;
              if (_cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
                _tmpOnlinePaymentInfo = null;
              } else {
                // Same payment decoding as the other reads: a non-zero integer is true.
                final boolean _tmpOnlinePayment;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfOnlinePayment);
                _tmpOnlinePayment = _tmp_5 != 0;
                final OnlinePaymentStatus _tmpOnlinePaymentStatus;
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfOnlinePaymentStatus);
                _tmpOnlinePaymentStatus = __stringEnumTypeConverter.toOnlinePaymentStatus(_tmp_6);
                final String _tmpOnlinePaymentPayuId;
                _tmpOnlinePaymentPayuId = _cursor.getString(_cursorIndexOfOnlinePaymentPayuId);
                final String _tmpOnlinePaymentProvider;
                _tmpOnlinePaymentProvider = _cursor.getString(_cursorIndexOfOnlinePaymentProvider);
                _tmpOnlinePaymentInfo = new OnlinePaymentInfo(_tmpOnlinePayment,_tmpOnlinePaymentStatus,_tmpOnlinePaymentPayuId,_tmpOnlinePaymentProvider);
              }
              _item_1 = new Order(_tmpId,_tmpRestaurantId,_tmpTotalPrice,_tmpType,_tmpCreated,_tmpNote,_tmpPickup,_tmpStatus,_tmpTableId,_tmpTableName,_tmpCustomer,_tmpDeliveryAddress,_tmpOnlinePaymentInfo);
              _result.add(_item_1);
            }
            // Marks the read transaction successful after all rows are mapped. endTransaction in
            // the outer finally then closes it.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Takes a single status, so the SQL is a constant with one placeholder. The sort is the same
   * type-rank and pickup order as loadWithStatus, plus created as a final tie-breaker. For
   * example, two pickup orders due at 18:00 come out in the order they were created.
   */
  @Override
  public LiveData<List<CompleteOrder>> newOrdersByPickup(final OrderStatus status) {
    // ORDER BY has three keys: the CASE rank (eatIn 1, delivery 5, pickup 10), then pickup
    // ascending, then created ascending. NULL pickups sort first within a rank.
    final String _sql = "\n        SELECT * \n        FROM orders\n        WHERE status = ?\n        ORDER BY CASE type WHEN 'eatIn' THEN 1 WHEN 'delivery' THEN 5 WHEN 'pickup' THEN 10 END, pickup, created\n        ";
    // Exactly one argument slot, matching the single ? in the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    // The status goes through the same int converter as on insert. A null encoding binds NULL, and
    // status = NULL matches no rows.
    _tmp = __intEnumTypeConverter.fromIntEnum(status);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    // Observes both tables for the same reason as loadWithStatus: the results carry item lists.
    return __db.getInvalidationTracker().createLiveData(new String[]{"orderItems","orders"}, true, new Callable<List<CompleteOrder>>() {
      @Override
      public List<CompleteOrder> call() throws Exception {
        // One transaction spans the order query and the item fetch, so both see the same data.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfRestaurantId = CursorUtil.getColumnIndexOrThrow(_cursor, "restaurantId");
            final int _cursorIndexOfTotalPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "totalPrice");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfPickup = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
            final int _cursorIndexOfTableName = CursorUtil.getColumnIndexOrThrow(_cursor, "tableName");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfStreet = CursorUtil.getColumnIndexOrThrow(_cursor, "street");
            final int _cursorIndexOfZip = CursorUtil.getColumnIndexOrThrow(_cursor, "zip");
            final int _cursorIndexOfOnlinePayment = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePayment");
            final int _cursorIndexOfOnlinePaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentStatus");
            final int _cursorIndexOfOnlinePaymentPayuId = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentPayuId");
            final int _cursorIndexOfOnlinePaymentProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "onlinePaymentProvider");
            final ArrayMap<String, ArrayList<OrderItem>> _collectionOrderItems = new ArrayMap<String, ArrayList<OrderItem>>();
            // Collects the distinct order ids before the item fetch. Repeated ids share one list.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfId);
              ArrayList<OrderItem> _tmpOrderItemsCollection = _collectionOrderItems.get(_tmpKey);
              if (_tmpOrderItemsCollection == null) {
                _tmpOrderItemsCollection = new ArrayList<OrderItem>();
                _collectionOrderItems.put(_tmpKey, _tmpOrderItemsCollection);
              }
            }
            // Rewinds so the building pass starts from the first row again.
            _cursor.moveToPosition(-1);
            // Item lists are filled here, before any CompleteOrder is created from them.
            __fetchRelationshiporderItemsAscomLanrenoOrdersTerminalDataEntityOrderItem(_collectionOrderItems);
            final List<CompleteOrder> _result = new ArrayList<CompleteOrder>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Order _tmpOrder;
              // An all-NULL row gives a null Order that is still wrapped in a CompleteOrder.
              if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfRestaurantId) && _cursor.isNull(_cursorIndexOfTotalPrice) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCreated) && _cursor.isNull(_cursorIndexOfNote) && _cursor.isNull(_cursorIndexOfPickup) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTableId) && _cursor.isNull(_cursorIndexOfTableName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip) && _cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
                _tmpOrder = null;
              } else {
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpRestaurantId;
                _tmpRestaurantId = _cursor.getString(_cursorIndexOfRestaurantId);
                final BigDecimal _tmpTotalPrice;
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfTotalPrice);
                _tmpTotalPrice = __bigDecimalTypeConverter.toBigDecimal(_tmp);
                final OrderType _tmpType;
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfType);
                _tmpType = __stringEnumTypeConverter.toOrderType(_tmp_1);
                final Date _tmpCreated;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                  _tmp_2 = null;
                } else {
                  _tmp_2 = _cursor.getLong(_cursorIndexOfCreated);
                }
                _tmpCreated = __dateTypeConverter.fromTimestamp(_tmp_2);
                final String _tmpNote;
                _tmpNote = _cursor.getString(_cursorIndexOfNote);
                final Date _tmpPickup;
                final Long _tmp_3;
                if (_cursor.isNull(_cursorIndexOfPickup)) {
                  _tmp_3 = null;
                } else {
                  _tmp_3 = _cursor.getLong(_cursorIndexOfPickup);
                }
                _tmpPickup = __dateTypeConverter.fromTimestamp(_tmp_3);
                final OrderStatus _tmpStatus;
                final Integer _tmp_4;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getInt(_cursorIndexOfStatus);
                }
                _tmpStatus = __intEnumTypeConverter.toOrderStatus(_tmp_4);
                final String _tmpTableId;
                _tmpTableId = _cursor.getString(_cursorIndexOfTableId);
                final String _tmpTableName;
                _tmpTableName = _cursor.getString(_cursorIndexOfTableName);
                final Customer _tmpCustomer;
                if (_cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPhone)) {
                  _tmpCustomer = null;
                } else {
                  final String _tmpEmail;
                  _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                  final String _tmpName;
                  _tmpName = _cursor.getString(_cursorIndexOfName);
                  final String _tmpPhone;
                  _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                  _tmpCustomer = new Customer(_tmpEmail,_tmpName,_tmpPhone);
                }
                final Address _tmpDeliveryAddress;
                if (_cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfStreet) && _cursor.isNull(_cursorIndexOfZip)) {
                  _tmpDeliveryAddress = null;
                } else {
                  final String _tmpCity;
                  _tmpCity = _cursor.getString(_cursorIndexOfCity);
                  final String _tmpStreet;
                  _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                  final String _tmpZip;
                  _tmpZip = _cursor.getString(_cursorIndexOfZip);
                  _tmpDeliveryAddress = new Address(_tmpCity,_tmpStreet,_tmpZip);
                }
                final OnlinePaymentInfo _tmpOnlinePaymentInfo;
                if (_cursor.isNull(_cursorIndexOfOnlinePayment) && _cursor.isNull(_cursorIndexOfOnlinePaymentStatus) && _cursor.isNull(_cursorIndexOfOnlinePaymentPayuId) && _cursor.isNull(_cursorIndexOfOnlinePaymentProvider)) {
                  _tmpOnlinePaymentInfo = null;
                } else {
                  final boolean _tmpOnlinePayment;
                  final int _tmp_5;
                  _tmp_5 = _cursor.getInt(_cursorIndexOfOnlinePayment);
                  _tmpOnlinePayment = _tmp_5 != 0;
                  final OnlinePaymentStatus _tmpOnlinePaymentStatus;
                  final String _tmp_6;
                  _tmp_6 = _cursor.getString(_cursorIndexOfOnlinePaymentStatus);
                  _tmpOnlinePaymentStatus = __stringEnumTypeConverter.toOnlinePaymentStatus(_tmp_6);
                  final String _tmpOnlinePaymentPayuId;
                  _tmpOnlinePaymentPayuId = _cursor.getString(_cursorIndexOfOnlinePaymentPayuId);
                  final String _tmpOnlinePaymentProvider;
                  _tmpOnlinePaymentProvider = _cursor.getString(_cursorIndexOfOnlinePaymentProvider);
                  _tmpOnlinePaymentInfo = new OnlinePaymentInfo(_tmpOnlinePayment,_tmpOnlinePaymentStatus,_tmpOnlinePaymentPayuId,_tmpOnlinePaymentProvider);
                }
                _tmpOrder = new Order(_tmpId,_tmpRestaurantId,_tmpTotalPrice,_tmpType,_tmpCreated,_tmpNote,_tmpPickup,_tmpStatus,_tmpTableId,_tmpTableName,_tmpCustomer,_tmpDeliveryAddress,_tmpOnlinePaymentInfo);
              }
              // Looks up the list by this row's id and falls back to an empty list when the id has
              // no entry.
              ArrayList<OrderItem> _tmpOrderItemsCollection_1 = _collectionOrderItems.get(_cursor.getString(_cursorIndexOfId));
              if (_tmpOrderItemsCollection_1 == null) {
                _tmpOrderItemsCollection_1 = new ArrayList<OrderItem>();
              }
              final CompleteOrder _item;
              _item = new CompleteOrder(_tmpOrder,_tmpOrderItemsCollection_1);
              _result.add(_item);
            }
            // Marks the transaction successful only after the whole result is built.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled statement once this Callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Writes all items in one transaction, like the order insert. A failure on any item rolls back
   * every item in this call. The items' orders are not checked here, so items can be written
   * before or after their order.
   */
  @Override
  public void insert(final OrderItem... requests) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrderItem.insert(requests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Fills each list in _map with the orderItems rows whose orderId equals that list's key. It adds
   * to the lists in place and returns nothing; the callers rely on the same list objects ending up
   * inside their CompleteOrder results.
   */
  private void __fetchRelationshiporderItemsAscomLanrenoOrdersTerminalDataEntityOrderItem(
      final ArrayMap<String, ArrayList<OrderItem>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to look up, and this also avoids building an IN clause with
    // zero placeholders.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Query in chunks of 999 keys to stay within SQLite's bind argument limit
    if (_map.size() > 999) {
      // Splits the keys into chunks of at most 999. For example, 2500 keys run as chunks of 999,
      // 999 and 502. The inner map holds the same list objects as _map, so items added during each
      // chunk land in _map's lists. clear() empties only the inner map, never the lists
      // themselves.
      final ArrayMap<String, ArrayList<OrderItem>> _tmpInnerMap = new ArrayMap<String, ArrayList<OrderItem>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          // Each recursive call receives at most 999 keys, so it skips this branch and runs the
          // direct query below.
          __fetchRelationshiporderItemsAscomLanrenoOrdersTerminalDataEntityOrderItem(_tmpInnerMap);
          _tmpInnerMap.clear();
          _tmpIndex = 0;
        }
      }
      // Sends the remainder that did not fill a whole chunk. For example, the last 502 of 2500
      // keys are sent here.
      if (_tmpIndex > 0) {
        __fetchRelationshiporderItemsAscomLanrenoOrdersTerminalDataEntityOrderItem(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Names the columns explicitly so the cursor positions below can be looked up by name.
    _stringBuilder.append("SELECT `orderId`,`id`,`name`,`price`,`amount`,`description`,`externalId` FROM `orderItems` WHERE `orderId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each key becomes one bound argument, in key-set order. A null key binds NULL, which matches
    // no orderId in an IN comparison.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Opens no transaction of its own. It runs inside the caller's transaction when the caller
    // opened one, and as a separate read when it did not.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. If orderId is missing from the result, no
      // item can be matched to a list, so the method returns with every list left unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "orderId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndex(_cursor, "orderId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndex(_cursor, "price");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndex(_cursor, "amount");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "description");
      final int _cursorIndexOfExternalId = CursorUtil.getColumnIndex(_cursor, "externalId");
      while (_cursor.moveToNext()) {
        // Finds the target list by the row's orderId. Rows whose orderId is not one of the
        // requested keys give null and are skipped.
        final ArrayList<OrderItem> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          final OrderItem _item_1;
          final String _tmpId;
          // Each field falls back to null when its column index is -1, so a missing column leaves
          // that field null instead of failing the read.
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final BigDecimal _tmpPrice;
          if (_cursorIndexOfPrice == -1) {
            _tmpPrice = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfPrice);
            // Price and amount text are parsed by the same BigDecimal converter that wrote them.
            _tmpPrice = __bigDecimalTypeConverter.toBigDecimal(_tmp);
          }
          final BigDecimal _tmpAmount;
          if (_cursorIndexOfAmount == -1) {
            _tmpAmount = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfAmount);
            _tmpAmount = __bigDecimalTypeConverter.toBigDecimal(_tmp_1);
          }
          final String _tmpDescription;
          if (_cursorIndexOfDescription == -1) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpExternalId;
          if (_cursorIndexOfExternalId == -1) {
            _tmpExternalId = null;
          } else {
            _tmpExternalId = _cursor.getString(_cursorIndexOfExternalId);
          }
          // The OrderItem constructor does not take orderId, so the order link is set through
          // setOrderId afterward when that column is present.
          _item_1 = new OrderItem(_tmpId,_tmpName,_tmpPrice,_tmpAmount,_tmpDescription,_tmpExternalId);
          if (_cursorIndexOfOrderId != -1) {
            final String _tmpOrderId;
            _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            _item_1.setOrderId(_tmpOrderId);
          }
          // Items are appended in cursor order. The query has no ORDER BY, so the order of items
          // within one order's list follows whatever order SQLite returns the rows in.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}

package com.lanreno.orders.terminal.data.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanreno.orders.terminal.data.converter.DateTypeConverter;
import com.lanreno.orders.terminal.data.entity.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the messages table. Message objects map to five columns; created goes through
 * DateTypeConverter both when writing and when reading.
 */
@SuppressWarnings("unchecked")
public final class MessageDao_Impl implements MessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Message> __insertionAdapterOfMessage;

  private final EntityDeletionOrUpdateAdapter<Message> __updateAdapterOfMessage;

  private final DateTypeConverter __dateTypeConverter = new DateTypeConverter();

  public MessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessage = new EntityInsertionAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE keeps the stored row when the id is already present.
        return "INSERT OR IGNORE INTO `messages` (`shown`,`shownAt`,`message`,`id`,`created`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        bindMessage(stmt, value);
      }
    };
    this.__updateAdapterOfMessage = new EntityDeletionOrUpdateAdapter<Message>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten on the row whose id matches, bound sixth.
        return "UPDATE OR ABORT `messages` SET `shown` = ?,`shownAt` = ?,`message` = ?,`id` = ?,`created` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Message value) {
        bindMessage(stmt, value);
        if (value.getId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getId());
        }
      }
    };
  }

  /**
   * Binds indexes 1 to 5 in the column order of both adapters' queries.
   */
  private void bindMessage(SupportSQLiteStatement stmt, Message value) {
    final int _tmp;
    // The boolean is stored as 1 or 0.
    _tmp = value.getShown() ? 1 : 0;
    stmt.bindLong(1, _tmp);
    stmt.bindLong(2, value.getShownAt());
    if (value.getMessage() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getMessage());
    }
    if (value.getId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getId());
    }
    final Long _tmp_1;
    _tmp_1 = __dateTypeConverter.toTimestamp(value.getCreated());
    if (_tmp_1 == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindLong(5, _tmp_1);
    }
  }

  @Override
  public List<Message> getAll() {
    final String _sql = "SELECT * FROM messages";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readMessages(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A clashing id leaves the stored row as it was; the single insert runs in its own transaction.
   */
  @Override
  public void save(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMessage.insert(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All given messages are updated in one transaction. A message whose id is not stored changes
   * no row.
   */
  @Override
  public void update(final Message... messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessage.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Message> getUnread() {
    final String _sql = "SELECT * FROM messages WHERE countRead = 0 ORDER BY ID ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readMessages(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The LiveData re-runs the query whenever the messages table changes.
   */
  @Override
  public LiveData<List<Message>> getAllUnread() {
    final String _sql = "SELECT * FROM messages ORDER BY ID DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"messages"}, false, new Callable<List<Message>>() {
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return readMessages(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is reused on every re-run of the query and released only when the
      // callable is finalized.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void update(final Message message) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfMessage.handle(message);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Builds one Message per row of a `SELECT *` over messages. The caller closes the cursor.
   */
  private List<Message> readMessages(final Cursor _cursor) {
    final int _cursorIndexOfShown = CursorUtil.getColumnIndexOrThrow(_cursor, "shown");
    final int _cursorIndexOfShownAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shownAt");
    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      final Message _item;
      final boolean _tmpShown;
      final int _tmp;
      _tmp = _cursor.getInt(_cursorIndexOfShown);
      _tmpShown = _tmp != 0;
      final long _tmpShownAt;
      _tmpShownAt = _cursor.getLong(_cursorIndexOfShownAt);
      final String _tmpMessage;
      _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
      final String _tmpId;
      _tmpId = _cursor.getString(_cursorIndexOfId);
      final Date _tmpCreated;
      final Long _tmp_1;
      if (_cursor.isNull(_cursorIndexOfCreated)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = _cursor.getLong(_cursorIndexOfCreated);
      }
      _tmpCreated = __dateTypeConverter.fromTimestamp(_tmp_1);
      _item = new Message(_tmpShown,_tmpShownAt,_tmpMessage,_tmpId,_tmpCreated);
      _result.add(_item);
    }
    return _result;
  }
}

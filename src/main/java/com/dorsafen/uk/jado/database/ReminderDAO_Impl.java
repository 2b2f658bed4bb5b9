/*
 * Runs the reminder queries against the RoomDatabase it is given. The constructor prepares an
 * insertion adapter, a deletion adapter and a reusable delete-all statement. Each write method
 * runs one of these between beginTransaction, setTransactionSuccessful and endTransaction, so a
 * failure rolls back. Each read binds its arguments to a pooled RoomSQLiteQuery and passes it to
 * queryReminders, which maps every cursor row to a new ReminderEntity.
 */
package com.dorsafen.uk.jado.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO implementation for the reminder table, written as Room's annotation processor would
 * write it; every write runs in its own transaction, and every pooled statement or cursor is
 * released in a finally block.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ReminderDAO_Impl implements ReminderDAO {
  // All statements and transactions go through this database; IonDatabase_Impl passes itself in.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReminderEntity> __insertionAdapterOfReminderEntity;

  private final EntityDeletionOrUpdateAdapter<ReminderEntity> __deletionAdapterOfReminderEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReminderTable;

  public ReminderDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReminderEntity = new EntityInsertionAdapter<ReminderEntity>(__db) {
      @Override
      public String createQuery() {
        // A second reminder for the same event replaces the first row.
        return "INSERT OR REPLACE INTO `reminder` (`event_id`,`event_title`,`start_time`,`created_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntity value) {
        // event_id is the non-null key; bindString rejects a null value with
        // IllegalArgumentException.
        stmt.bindString(1, value.getEvent_id());
        // The title may be absent, so null is bound explicitly as SQL NULL.
        if (value.getEvent_title() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEvent_title());
        }
        // Positions 3 and 4 follow the column order of the INSERT above.
        stmt.bindLong(3, value.getStart_time());
        stmt.bindLong(4, value.getCreated_at());
      }
    };
    this.__deletionAdapterOfReminderEntity = new EntityDeletionOrUpdateAdapter<ReminderEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so the entity's other fields are ignored; an id with no row
        // deletes nothing.
        return "DELETE FROM `reminder` WHERE `event_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReminderEntity value) {
        stmt.bindString(1, value.getEvent_id());
      }
    };
    // One compiled statement, reused through acquire and release.
    this.__preparedStmtOfDeleteReminderTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM reminder";
        return _query;
      }
    };
  }

  @Override
  public void insertReminderData(final ReminderEntity reminderEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfReminderEntity.insert(reminderEntity);
      // Without this mark, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReminder(final ReminderEntity reminderEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfReminderEntity.handle(reminderEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteReminderTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the statement goes
    // back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReminderTable.acquire();
    __db.beginTransaction();
    try {
      // The returned count of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReminderTable.release(_stmt);
    }
  }

  @Override
  public List<ReminderEntity> getReminderByStartTime(final long startTime) {
    final String _sql = "SELECT * FROM reminder WHERE start_time = ?";
    // The 1 is the number of bind arguments; the query object comes from Room's pool, and
    // queryReminders releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // SQLite bind indexes start at 1.
    int _argIndex = 1;
    // Exact match only: a startTime of 100 finds rows stored with 100 but not with 160.
    _statement.bindLong(_argIndex, startTime);
    return queryReminders(_statement);
  }

  @Override
  public ReminderEntity getReminder(final String eventId) {
    final String _sql = "SELECT * FROM reminder WHERE event_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and event_id = NULL is never true in SQL, so the result is null.
    if (eventId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, eventId);
    }
    // event_id is the primary key, so there is at most one row; none gives null.
    final List<ReminderEntity> _result = queryReminders(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<ReminderEntity> getAllReminders() {
    final String _sql = "SELECT * FROM reminder";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryReminders(_statement);
  }

  /**
   * Runs a SELECT * over the reminder table; no matching rows yields an empty list, never null.
   */
  private List<ReminderEntity> queryReminders(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor without copying it, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(_cursor, "event_id");
      final int _cursorIndexOfEventTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "event_title");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
      final List<ReminderEntity> _result = new ArrayList<ReminderEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpEvent_title;
        // Only the title column is nullable; the key and both times are read directly.
        if (_cursor.isNull(_cursorIndexOfEventTitle)) {
          _tmpEvent_title = null;
        } else {
          _tmpEvent_title = _cursor.getString(_cursorIndexOfEventTitle);
        }
        _result.add(new ReminderEntity(_cursor.getString(_cursorIndexOfEventId), _tmpEvent_title,
            _cursor.getLong(_cursorIndexOfStartTime), _cursor.getLong(_cursorIndexOfCreatedAt)));
      }
      return _result;
    } finally {
      // The cursor closes before the statement returns to the pool, on success and on failure
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

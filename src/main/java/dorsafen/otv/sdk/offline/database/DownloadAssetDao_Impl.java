/*
 * Implements DownloadAssetDao on Room: insert, update and delete run inside a database
 * transaction, while the two reads run a bound SELECT and map cursor rows back to
 * OTVDownloadAsset. Each adapter binds fields to columns by hand. The column lists in the insert
 * and update queries, the bind indexes and the cursor reads must therefore stay aligned with one
 * another and with the download_assets table. Shared and pooled statements are acquired before use
 * and released in finally blocks so the next call can reuse them.
 */
package dorsafen.otv.sdk.offline.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import dorsafen.otv.sdk.offline.OTVDownloadAsset;

public final class DownloadAssetDao_Impl implements DownloadAssetDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OTVDownloadAsset> __insertionAdapterOfOTVDownloadAsset;

  private final EntityDeletionOrUpdateAdapter<OTVDownloadAsset> __deletionAdapterOfOTVDownloadAsset;

  private final EntityDeletionOrUpdateAdapter<OTVDownloadAsset> __updateAdapterOfOTVDownloadAsset;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWithItemId;

  public DownloadAssetDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOTVDownloadAsset = new EntityInsertionAdapter<OTVDownloadAsset>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0, the default for a new asset, into NULL so SQLite assigns
        // a fresh rowid; with OR IGNORE a conflicting row is skipped instead of raising an error.
        return "INSERT OR IGNORE INTO `download_assets` (`id`,`download_item_id`,`duration`,`stream_keys`,`is_protected`,`offline_keyset_id`,`prm_content_id`,`prm_syntax`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadAsset value) {
        // Indexes are 1-based and follow the column order of the query above.
        stmt.bindLong(1, value.mId);
        stmt.bindLong(2, value.mDownloadItemId);
        stmt.bindLong(3, value.mDuration);
        // Null strings and arrays need bindNull, since the SQLite bind calls do not accept null
        // values.
        if (value.mStreamKeys == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mStreamKeys);
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; the read path treats any nonzero value as true.
        _tmp = value.mIsProtected ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.mOfflineKeysetId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.mOfflineKeysetId);
        }
        if (value.mPrmContentId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mPrmContentId);
        }
        if (value.mPrmSyntax == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mPrmSyntax);
        }
      }
    };
    this.__deletionAdapterOfOTVDownloadAsset = new EntityDeletionOrUpdateAdapter<OTVDownloadAsset>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `download_assets` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadAsset value) {
        stmt.bindLong(1, value.mId);
      }
    };
    this.__updateAdapterOfOTVDownloadAsset = new EntityDeletionOrUpdateAdapter<OTVDownloadAsset>(__db) {
      @Override
      public String createQuery() {
        // Every column, id included, is rewritten from the object. The row is found by the same
        // mId bound again at index 9, so an asset whose id is not in the table changes nothing. OR
        // IGNORE skips a row whose update would break a constraint.
        return "UPDATE OR IGNORE `download_assets` SET `id` = ?,`download_item_id` = ?,`duration` = ?,`stream_keys` = ?,`is_protected` = ?,`offline_keyset_id` = ?,`prm_content_id` = ?,`prm_syntax` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadAsset value) {
        stmt.bindLong(1, value.mId);
        stmt.bindLong(2, value.mDownloadItemId);
        stmt.bindLong(3, value.mDuration);
        if (value.mStreamKeys == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mStreamKeys);
        }
        final int _tmp;
        _tmp = value.mIsProtected ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.mOfflineKeysetId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.mOfflineKeysetId);
        }
        if (value.mPrmContentId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mPrmContentId);
        }
        if (value.mPrmSyntax == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mPrmSyntax);
        }
        stmt.bindLong(9, value.mId);
      }
    };
    // Shared statements are compiled once and reused; callers acquire one, bind it, and release it
    // when finished.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_assets";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWithItemId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_assets WHERE download_item_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertAsset(final OTVDownloadAsset downloadAsset) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row.
      long _result = __insertionAdapterOfOTVDownloadAsset.insertAndReturnId(downloadAsset);
      // Marking success before endTransaction commits the insert; if the insert throws, this line
      // is skipped and endTransaction rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAsset(final OTVDownloadAsset downloadAsset) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOTVDownloadAsset.handle(downloadAsset);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWithItemId(final long downloadItemId) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction starts; release in the finally block returns
    // the statement to its shared slot even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWithItemId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, downloadItemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWithItemId.release(_stmt);
    }
  }

  @Override
  public int getAssetCountWithId(final long id) {
    // COUNT(*) returns one row even when nothing matches, so the else branch returning 0 only
    // guards an empty cursor.
    final String _sql = "SELECT COUNT(*) FROM download_assets WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor and releasing the pooled query in finally frees both even when reading
      // throws.
      _statement.release();
    }
  }

  @Override
  public OTVDownloadAsset getDownloadAssetByDownloadItemId(final long downloadItemId) {
    // LIMIT 1 returns a single asset; if several rows share the item id, no ORDER BY decides which
    // one. No match gives null.
    final String _sql = "SELECT * from download_assets WHERE download_item_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadItemId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the table lacks the column, for example prm_content_id or
      // prm_syntax, which version 2 adds.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDownloadItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "download_item_id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfStreamKeys = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_keys");
      final int _cursorIndexOfIsProtected = CursorUtil.getColumnIndexOrThrow(_cursor, "is_protected");
      final int _cursorIndexOfOfflineKeysetId = CursorUtil.getColumnIndexOrThrow(_cursor, "offline_keyset_id");
      final int _cursorIndexOfPrmContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "prm_content_id");
      final int _cursorIndexOfPrmSyntax = CursorUtil.getColumnIndexOrThrow(_cursor, "prm_syntax");
      final OTVDownloadAsset _result;
      if(_cursor.moveToFirst()) {
        // Only the asset columns are mapped; mMediasInfo is not loaded here and stays null.
        _result = new OTVDownloadAsset();
        _result.mId = _cursor.getLong(_cursorIndexOfId);
        _result.mDownloadItemId = _cursor.getLong(_cursorIndexOfDownloadItemId);
        _result.mDuration = _cursor.getLong(_cursorIndexOfDuration);
        // A NULL column sets the field to null rather than keeping the default empty string.
        if (_cursor.isNull(_cursorIndexOfStreamKeys)) {
          _result.mStreamKeys = null;
        } else {
          _result.mStreamKeys = _cursor.getString(_cursorIndexOfStreamKeys);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsProtected);
        _result.mIsProtected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfOfflineKeysetId)) {
          _result.mOfflineKeysetId = null;
        } else {
          _result.mOfflineKeysetId = _cursor.getBlob(_cursorIndexOfOfflineKeysetId);
        }
        if (_cursor.isNull(_cursorIndexOfPrmContentId)) {
          _result.mPrmContentId = null;
        } else {
          _result.mPrmContentId = _cursor.getString(_cursorIndexOfPrmContentId);
        }
        if (_cursor.isNull(_cursorIndexOfPrmSyntax)) {
          _result.mPrmSyntax = null;
        } else {
          _result.mPrmSyntax = _cursor.getString(_cursorIndexOfPrmSyntax);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

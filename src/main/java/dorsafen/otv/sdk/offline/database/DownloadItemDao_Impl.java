/*
 * Stores and reads OTVDownloadItem rows in the download_item table through Room, and prunes rows
 * in mediainfo, download_assets and download_item whose stream_keys column compares equal to an
 * empty value. The constructor builds insert, update and delete adapters and shared statements
 * once. Every method that writes opens a transaction on the shared database handle, marks it
 * successful only after the work finishes, and ends it in finally, so a failure rolls the work
 * back. Reads acquire a pooled RoomSQLiteQuery, run it through DBUtil.query, map the cursor, then
 * close the cursor and release the query. deleteDownloadsWithNoStreamKeys wraps the superclass
 * implementation in one transaction, so everything that implementation runs commits or rolls back
 * as a unit.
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

import java.util.ArrayList;
import java.util.List;

import dorsafen.otv.sdk.offline.OTVDownloadItem;

@SuppressWarnings("unchecked")
public final class DownloadItemDao_Impl extends DownloadItemDao {
  /**
   * Database handle shared by every adapter and statement below, and the owner of each transaction
   * begun in this class.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OTVDownloadItem> __insertionAdapterOfOTVDownloadItem;

  private final EntityDeletionOrUpdateAdapter<OTVDownloadItem> __deletionAdapterOfOTVDownloadItem;

  private final EntityDeletionOrUpdateAdapter<OTVDownloadItem> __updateAdapterOfOTVDownloadItem;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllMatchingStates;

  /**
   * Each shared statement is acquired at the start of a call and released in finally, so a
   * compiled statement can be reused by later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteMediaInfoWithNoStreamKeys;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAssetWithNoStreamKeys;

  private final SharedSQLiteStatement __preparedStmtOfDeleteItemsWithNoAsset;

  public DownloadItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOTVDownloadItem = new EntityInsertionAdapter<OTVDownloadItem>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a conflicting row instead of throwing. nullif(?, 0) turns an id of 0
        // into NULL, so an item with id 0 binds NULL while id 7 binds 7.
        return "INSERT OR IGNORE INTO `download_item` (`id`,`uuid`,`uri`,`local_uri`,`private_metadata`,`content_type`,`start_time`,`time_elapsed`,`time_remaining`,`bitrate_estimate`,`bits_downloaded`,`progress`,`state`,`error_what`,`error_extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadItem value) {
        // Bind indexes follow the column order in the INSERT text, so a new column must be added
        // to both in the same position.
        stmt.bindLong(1, value.id);
        // Nullable strings are bound as SQL NULL explicitly, because a Java null cannot be passed
        // to bindString.
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.uri == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uri);
        }
        if (value.mLocalURI == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mLocalURI);
        }
        if (value.mPrivateMetadata == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mPrivateMetadata);
        }
        stmt.bindLong(6, value.mContentType);
        stmt.bindLong(7, value.mStartTime);
        stmt.bindLong(8, value.mTimeElapsed);
        stmt.bindLong(9, value.mTimeRemaining);
        stmt.bindLong(10, value.mBitrateEstimate);
        stmt.bindLong(11, value.mBitsDownloaded);
        // Progress is written as a double but read back with getFloat in getDownloads.
        stmt.bindDouble(12, value.mProgress);
        // State is stored as an integer through Converters, and getDownloads maps it back with
        // intToOTVDownloadState, so the two conversions must stay inverse to each other.
        stmt.bindLong(13, Converters.fromOTVDownloadState(value.mState));
        stmt.bindLong(14, value.mErrorWhat);
        stmt.bindLong(15, value.mErrorExtra);
      }
    };
    this.__deletionAdapterOfOTVDownloadItem = new EntityDeletionOrUpdateAdapter<OTVDownloadItem>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, so the other fields of the passed item have no effect on
        // which row is deleted.
        return "DELETE FROM `download_item` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadItem value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfOTVDownloadItem = new EntityDeletionOrUpdateAdapter<OTVDownloadItem>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a constraint conflict skip the row silently. An item whose id matches no
        // row changes nothing.
        return "UPDATE OR IGNORE `download_item` SET `id` = ?,`uuid` = ?,`uri` = ?,`local_uri` = ?,`private_metadata` = ?,`content_type` = ?,`start_time` = ?,`time_elapsed` = ?,`time_remaining` = ?,`bitrate_estimate` = ?,`bits_downloaded` = ?,`progress` = ?,`state` = ?,`error_what` = ?,`error_extra` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadItem value) {
        stmt.bindLong(1, value.id);
        if (value.uuid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uuid);
        }
        if (value.uri == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uri);
        }
        if (value.mLocalURI == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mLocalURI);
        }
        if (value.mPrivateMetadata == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mPrivateMetadata);
        }
        stmt.bindLong(6, value.mContentType);
        stmt.bindLong(7, value.mStartTime);
        stmt.bindLong(8, value.mTimeElapsed);
        stmt.bindLong(9, value.mTimeRemaining);
        stmt.bindLong(10, value.mBitrateEstimate);
        stmt.bindLong(11, value.mBitsDownloaded);
        stmt.bindDouble(12, value.mProgress);
        stmt.bindLong(13, Converters.fromOTVDownloadState(value.mState));
        stmt.bindLong(14, value.mErrorWhat);
        stmt.bindLong(15, value.mErrorExtra);
        // Index 16 fills the WHERE clause with the same id bound at index 1, so the update
        // rewrites every column of the row that has that id.
        stmt.bindLong(16, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_item";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAllMatchingStates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE download_item SET state = ? WHERE state = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMediaInfoWithNoStreamKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery reads download_assets. If assets with empty stream_keys have already been
        // deleted, it matches nothing and these mediainfo rows stay, so this delete must run
        // before deleteAssetWithNoStreamKeys.
        final String _query = "DELETE FROM mediainfo WHERE downloadAssetId IN (SELECT id FROM download_assets WHERE stream_keys = \"\")";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAssetWithNoStreamKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM download_assets WHERE stream_keys = \"\"";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemsWithNoAsset = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes items that no asset references. Under SQL NOT IN rules, a single NULL
        // download_item_id in download_assets makes the condition NULL for every row, and then
        // nothing is deleted.
        final String _query = "DELETE FROM download_item WHERE id NOT IN (SELECT download_item_id FROM download_assets)";
        return _query;
      }
    };
  }

  @Override
  public long insertDownload(final OTVDownloadItem downloadItem) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Insert and id lookup run inside the same transaction, so the returned id belongs to this
      // insert.
      long _result = __insertionAdapterOfOTVDownloadItem.insertAndReturnId(downloadItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. An exception from the
      // adapter skips that call, so the insert rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDownload(final OTVDownloadItem downloadItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds only the item's id. An id with no matching row deletes nothing and does not fail.
      __deletionAdapterOfOTVDownloadItem.handle(downloadItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDownload(final OTVDownloadItem downloadItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOTVDownloadItem.handle(downloadItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteDownloadsWithNoStreamKeys() {
    // The outer transaction makes the deletions done by the superclass a single unit. Transactions
    // those calls begin nest inside this one, so nothing commits until this one ends successfully.
    __db.beginTransaction();
    try {
      super.deleteDownloadsWithNoStreamKeys();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMediaInfoWithNoStreamKeys() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after endTransaction in
    // finally, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMediaInfoWithNoStreamKeys.acquire();
    __db.beginTransaction();
    try {
      // The count of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMediaInfoWithNoStreamKeys.release(_stmt);
    }
  }

  @Override
  public void deleteAssetWithNoStreamKeys() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAssetWithNoStreamKeys.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAssetWithNoStreamKeys.release(_stmt);
    }
  }

  @Override
  public void deleteItemsWithNoAsset() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemsWithNoAsset.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItemsWithNoAsset.release(_stmt);
    }
  }

  @Override
  public int getDownloadCountForUUID(final String uuid) {
    final String _sql = "SELECT COUNT(*) FROM download_item WHERE uuid = ?";
    // The pooled query is sized for one bind argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds NULL, and uuid = NULL is never true in SQL, so a null argument always
    // counts 0.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) always yields one row. The fallback of 0 covers a cursor that yields no rows.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query goes back to Room's pool only after the cursor is closed, on both the success
      // and the exception path.
      _statement.release();
    }
  }

  @Override
  public List<OTVDownloadItem> getDownloads() {
    final String _sql = "SELECT * FROM download_item";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before the loop. getColumnIndexOrThrow throws if
      // the table lacks any listed column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfMLocalURI = CursorUtil.getColumnIndexOrThrow(_cursor, "local_uri");
      final int _cursorIndexOfMPrivateMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "private_metadata");
      final int _cursorIndexOfMContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfMStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfMTimeElapsed = CursorUtil.getColumnIndexOrThrow(_cursor, "time_elapsed");
      final int _cursorIndexOfMTimeRemaining = CursorUtil.getColumnIndexOrThrow(_cursor, "time_remaining");
      final int _cursorIndexOfMBitrateEstimate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate_estimate");
      final int _cursorIndexOfMBitsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "bits_downloaded");
      final int _cursorIndexOfMProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfMState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfMErrorWhat = CursorUtil.getColumnIndexOrThrow(_cursor, "error_what");
      final int _cursorIndexOfMErrorExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "error_extra");
      // The list is presized to the number of rows in the cursor.
      final List<OTVDownloadItem> _result = new ArrayList<OTVDownloadItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final String _tmpUri;
        if (_cursor.isNull(_cursorIndexOfUri)) {
          _tmpUri = null;
        } else {
          _tmpUri = _cursor.getString(_cursorIndexOfUri);
        }
        // Only uuid, uri and content type go through the constructor. Every other field is
        // assigned afterwards, so whatever the constructor sets for those fields is overwritten.
        final OTVDownloadItem _item = new OTVDownloadItem(_tmpUuid,_tmpUri,_cursor.getInt(_cursorIndexOfMContentType));
        // The stored id replaces any id the constructor may have assigned, so a later update or
        // delete targets this row.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfMLocalURI)) {
          _item.mLocalURI = null;
        } else {
          _item.mLocalURI = _cursor.getString(_cursorIndexOfMLocalURI);
        }
        if (_cursor.isNull(_cursorIndexOfMPrivateMetadata)) {
          _item.mPrivateMetadata = null;
        } else {
          _item.mPrivateMetadata = _cursor.getString(_cursorIndexOfMPrivateMetadata);
        }
        _item.mStartTime = _cursor.getLong(_cursorIndexOfMStartTime);
        _item.mTimeElapsed = _cursor.getLong(_cursorIndexOfMTimeElapsed);
        _item.mTimeRemaining = _cursor.getLong(_cursorIndexOfMTimeRemaining);
        _item.mBitrateEstimate = _cursor.getLong(_cursorIndexOfMBitrateEstimate);
        _item.mBitsDownloaded = _cursor.getLong(_cursorIndexOfMBitsDownloaded);
        // The value was bound with bindDouble but is read as a float, so it comes back at float
        // precision.
        _item.mProgress = _cursor.getFloat(_cursorIndexOfMProgress);
        // The stored integer is mapped back to a state value through Converters.
        _item.mState = Converters.intToOTVDownloadState(_cursor.getInt(_cursorIndexOfMState));
        _item.mErrorWhat = _cursor.getInt(_cursorIndexOfMErrorWhat);
        _item.mErrorExtra = _cursor.getInt(_cursorIndexOfMErrorExtra);
        _result.add(_item);
      }
      // An empty table yields an empty list, never null.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

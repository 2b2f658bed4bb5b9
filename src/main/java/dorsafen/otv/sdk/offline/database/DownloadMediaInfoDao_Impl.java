/*
 * Stores, updates, deletes and reads rows of the MediaInfo table for OTVDownloadMediaInfo objects
 * through Room. The constructor builds one adapter or shared statement per write operation, all
 * tied to the same RoomDatabase. Each write method runs its statement inside its own transaction.
 * Each read binds a pooled query, maps the cursor, then closes the cursor and releases the query.
 * Booleans are stored as 1 or 0, and null strings as SQL NULL.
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

import dorsafen.otv.sdk.offline.OTVDownloadMediaInfo;

@SuppressWarnings("unchecked")
public final class DownloadMediaInfoDao_Impl implements DownloadMediaInfoDao {
  /**
   * Every adapter and shared statement below is created against this database, and all
   * transactions and queries go through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OTVDownloadMediaInfo> __insertionAdapterOfOTVDownloadMediaInfo;

  private final EntityDeletionOrUpdateAdapter<OTVDownloadMediaInfo> __deletionAdapterOfOTVDownloadMediaInfo;

  private final EntityDeletionOrUpdateAdapter<OTVDownloadMediaInfo> __updateAdapterOfOTVDownloadMediaInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteWithAssetId;

  public DownloadMediaInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOTVDownloadMediaInfo = new EntityInsertionAdapter<OTVDownloadMediaInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an mId of 0 into NULL so SQLite assigns a new infoid, while any
        // nonzero mId is inserted as given. OR IGNORE skips a conflicting row instead of throwing;
        // insertAndReturnId then reports -1, which DownloadRepository.addMediaInfos treats as
        // failure.
        return "INSERT OR IGNORE INTO `MediaInfo` (`infoid`,`downloadAssetId`,`bitrate`,`resolution`,`totalSizeEstimate`,`totalSizeDownloaded`,`numberOfSegmentsDownloaded`,`selected`,`uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadMediaInfo value) {
        // Bind indexes 1 to 9 follow the column list in createQuery above, so reordering either
        // one requires reordering the other.
        stmt.bindLong(1, value.mId);
        stmt.bindLong(2, value.mDownloadAssetId);
        stmt.bindLong(3, value.mBitrate);
        if (value.mResolution == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mResolution);
        }
        stmt.bindLong(5, value.mTotalSizeInBytesEstimate);
        stmt.bindLong(6, value.mTotalSizeInBytesDownloaded);
        stmt.bindLong(7, value.mNumberOfSegmentsDownloaded);
        final int _tmp;
        // selected is stored as an integer; getMediaInfoByDownloadAssetId maps any nonzero value
        // back to true.
        _tmp = value.mSelected ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.mURI == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mURI);
        }
      }
    };
    this.__deletionAdapterOfOTVDownloadMediaInfo = new EntityDeletionOrUpdateAdapter<OTVDownloadMediaInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `MediaInfo` WHERE `infoid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadMediaInfo value) {
        // Rows are matched by infoid only, so an object whose mId matches no row deletes nothing.
        stmt.bindLong(1, value.mId);
      }
    };
    this.__updateAdapterOfOTVDownloadMediaInfo = new EntityDeletionOrUpdateAdapter<OTVDownloadMediaInfo>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object, including infoid itself. The target row is
        // found by the same mId, bound again as parameter 10. OR IGNORE makes a constraint
        // conflict skip the update rather than throw.
        return "UPDATE OR IGNORE `MediaInfo` SET `infoid` = ?,`downloadAssetId` = ?,`bitrate` = ?,`resolution` = ?,`totalSizeEstimate` = ?,`totalSizeDownloaded` = ?,`numberOfSegmentsDownloaded` = ?,`selected` = ?,`uri` = ? WHERE `infoid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OTVDownloadMediaInfo value) {
        stmt.bindLong(1, value.mId);
        stmt.bindLong(2, value.mDownloadAssetId);
        stmt.bindLong(3, value.mBitrate);
        if (value.mResolution == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mResolution);
        }
        stmt.bindLong(5, value.mTotalSizeInBytesEstimate);
        stmt.bindLong(6, value.mTotalSizeInBytesDownloaded);
        stmt.bindLong(7, value.mNumberOfSegmentsDownloaded);
        final int _tmp;
        _tmp = value.mSelected ? 1 : 0;
        stmt.bindLong(8, _tmp);
        if (value.mURI == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mURI);
        }
        // This is the WHERE parameter. With mId 5, the statement rewrites the row whose infoid is
        // 5; an unsaved object with mId 0 matches no row and changes nothing.
        stmt.bindLong(10, value.mId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MediaInfo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteWithAssetId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // DownloadRepository.deleteDownloadItem runs this before deleting the asset row, so the
        // asset's media rows go first.
        final String _query = "DELETE FROM MediaInfo WHERE downloadAssetId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertMediaInfo(final OTVDownloadMediaInfo mediaInfo) {
    __db.assertNotSuspendingTransaction();
    // The insert has its own transaction. If insertAndReturnId throws, setTransactionSuccessful is
    // skipped and endTransaction in the finally block rolls the insert back.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfOTVDownloadMediaInfo.insertAndReturnId(mediaInfo);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMediaInfo(final OTVDownloadMediaInfo mediaInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object and executes the update. A missing row is not reported, which is
      // why DownloadRepository checks mediaInfoExists first.
      __updateAdapterOfOTVDownloadMediaInfo.handle(mediaInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWithAssetId(final long assetID) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is shared across calls. Each acquire must be paired with the release
    // in the finally block, even when execution throws, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWithAssetId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, assetID);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteWithAssetId.release(_stmt);
    }
  }

  @Override
  public List<OTVDownloadMediaInfo> getMediaInfoByDownloadAssetId(final long downloadAssetId) {
    final String _sql = "SELECT * FROM MediaInfo WHERE downloadAssetId = ?";
    // Takes a pooled query with one argument slot. The release in the finally block returns it to
    // the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, downloadAssetId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the mapping does not depend on the table's column order.
      // A missing column throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "infoid");
      final int _cursorIndexOfDownloadAssetId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadAssetId");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfTotalSizeInBytesEstimate = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSizeEstimate");
      final int _cursorIndexOfTotalSizeInBytesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSizeDownloaded");
      final int _cursorIndexOfNumberOfSegmentsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfSegmentsDownloaded");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final int _cursorIndexOfURI = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      // The list is sized to the row count. No matching rows gives an empty list, not null, which
      // DownloadRepository.getDownloadItems relies on when it converts the list to an array.
      final List<OTVDownloadMediaInfo> _result = new ArrayList<OTVDownloadMediaInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OTVDownloadMediaInfo _item;
        _item = new OTVDownloadMediaInfo();
        _item.mId = _cursor.getLong(_cursorIndexOfId);
        _item.mDownloadAssetId = _cursor.getLong(_cursorIndexOfDownloadAssetId);
        _item.mBitrate = _cursor.getInt(_cursorIndexOfBitrate);
        // A NULL resolution stays null on the object instead of becoming an empty string; uri
        // below is handled the same way.
        if (_cursor.isNull(_cursorIndexOfResolution)) {
          _item.mResolution = null;
        } else {
          _item.mResolution = _cursor.getString(_cursorIndexOfResolution);
        }
        _item.mTotalSizeInBytesEstimate = _cursor.getLong(_cursorIndexOfTotalSizeInBytesEstimate);
        _item.mTotalSizeInBytesDownloaded = _cursor.getLong(_cursorIndexOfTotalSizeInBytesDownloaded);
        _item.mNumberOfSegmentsDownloaded = _cursor.getInt(_cursorIndexOfNumberOfSegmentsDownloaded);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _item.mSelected = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfURI)) {
          _item.mURI = null;
        } else {
          _item.mURI = _cursor.getString(_cursorIndexOfURI);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMediaInfoCountWithId(final long _id) {
    final String _sql = "SELECT COUNT(*) FROM MediaInfo WHERE infoid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, _id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row, so the else branch only covers an empty cursor. Callers treat any
      // count above 0 as the media info existing.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}

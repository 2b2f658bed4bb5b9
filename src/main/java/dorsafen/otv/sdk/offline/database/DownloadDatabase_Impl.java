/*
 * Room's database implementation. createOpenHelper builds the SQLite helper whose delegate creates
 * or drops the three tables, the invalidation tracker watches the same three tables, and each DAO
 * accessor lazily builds one DAO bound to this database. Room calls createOpenHelper and
 * createInvalidationTracker itself while the database is set up, before any DAO is used. Table and
 * column names here must match the SQL in the DAO implementations.
 */
package dorsafen.otv.sdk.offline.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The implementation Room loads for DownloadDatabase, written in the form its generator gives:
 * the version 2 schema of the three tables the *Dao_Impl classes read and write.
 */
public final class DownloadDatabase_Impl extends DownloadDatabase {
  private volatile DownloadItemDao _downloadItemDao;

  private volatile DownloadAssetDao _downloadAssetDao;

  private volatile DownloadMediaInfoDao _downloadMediaInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 2 is compared with the version stored in the file to decide on migration, and the
    // string after the delegate is the identity hash that Room saves in the file and checks when
    // it opens it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Counts, times and state are NOT NULL integers with no default, so every insert must
        // supply them; the text columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_item` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT, `uri` TEXT, `local_uri` TEXT, `private_metadata` TEXT, `content_type` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `time_elapsed` INTEGER NOT NULL, `time_remaining` INTEGER NOT NULL, `bitrate_estimate` INTEGER NOT NULL, `bits_downloaded` INTEGER NOT NULL, `progress` REAL NOT NULL, `state` INTEGER NOT NULL, `error_what` INTEGER NOT NULL, `error_extra` INTEGER NOT NULL)");
        // download_item_id links an asset to a download_item row by value only; no FOREIGN KEY is
        // declared, so SQLite does not cascade deletes to assets.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `download_assets` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `download_item_id` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `stream_keys` TEXT, `is_protected` INTEGER NOT NULL, `offline_keyset_id` BLOB, `prm_content_id` TEXT, `prm_syntax` TEXT)");
        // Index on the link to the item, so looking up an item's assets needs no full table scan.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_download_assets_download_item_id` ON `download_assets` (`download_item_id`)");
        // Unlike the other two tables, MediaInfo uses camelCase columns and infoid as its key;
        // downloadAssetId links each row to an asset by value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaInfo` (`infoid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadAssetId` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `resolution` TEXT, `totalSizeEstimate` INTEGER NOT NULL, `totalSizeDownloaded` INTEGER NOT NULL, `numberOfSegmentsDownloaded` INTEGER NOT NULL, `selected` INTEGER NOT NULL, `uri` TEXT)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_MediaInfo_downloadAssetId` ON `MediaInfo` (`downloadAssetId`)");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it recreates the schema destructively, which loses every stored
        // download record.
        _db.execSQL("DROP TABLE IF EXISTS `download_item`");
        _db.execSQL("DROP TABLE IF EXISTS `download_assets`");
        _db.execSQL("DROP TABLE IF EXISTS `MediaInfo`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection for RoomDatabase and starts change tracking on it before any
        // query runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, "OTVOffline_database_v2");
    // Opens the file name Room was configured with; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Tracks all three tables, so observers hear of changes to any of them.
    return new InvalidationTracker(this, "download_item", "download_assets", "MediaInfo");
  }

  @Override
  public void clearAllTables() {
    // The three deletes run in one transaction, so a failure part way rolls all of them back;
    // endTransaction in finally ends it whether or not setTransactionSuccessful was reached.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    try {
      beginTransaction();
      _db.execSQL("DELETE FROM `MediaInfo`");
      _db.execSQL("DELETE FROM `download_assets`");
      _db.execSQL("DELETE FROM `download_item`");
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public DownloadItemDao downloadItemDao() {
    // Double-checked locking on this: the volatile field lets the fast path skip the lock, and the
    // second check stops two threads from each building a DAO.
    if (_downloadItemDao == null) {
      synchronized (this) {
        if (_downloadItemDao == null) {
          _downloadItemDao = new DownloadItemDao_Impl(this);
        }
      }
    }
    return _downloadItemDao;
  }

  @Override
  public DownloadAssetDao downloadAssetDao() {
    // Same double-checked pattern as downloadItemDao.
    if (_downloadAssetDao == null) {
      synchronized (this) {
        if (_downloadAssetDao == null) {
          _downloadAssetDao = new DownloadAssetDao_Impl(this);
        }
      }
    }
    return _downloadAssetDao;
  }

  @Override
  public DownloadMediaInfoDao downloadMediaInfoDao() {
    // Same double-checked pattern as downloadItemDao.
    if (_downloadMediaInfoDao == null) {
      synchronized (this) {
        if (_downloadMediaInfoDao == null) {
          _downloadMediaInfoDao = new DownloadMediaInfoDao_Impl(this);
        }
      }
    }
    return _downloadMediaInfoDao;
  }
}

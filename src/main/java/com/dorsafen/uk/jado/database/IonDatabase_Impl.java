/*
 * Supplies Room with the open helper, invalidation tracker and DAO for the one-table reminder
 * database. When the file is opened, RoomOpenHelper compares the stored identity hash and version
 * 1, creates the tables through createAllTables for a new file, and uses onValidateSchema to
 * compare the table on disk with the expected columns. clearAllTables empties the table inside a
 * transaction, then checkpoints and compacts the file; reminderDAO hands out one lazily built
 * ReminderDAO_Impl.
 */
package com.dorsafen.uk.jado.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database implementation of IonDatabase, written as Room's annotation processor would write
 * it. Room finds it by name (IonDatabase + "_Impl") when the database is built.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IonDatabase_Impl extends IonDatabase {
  // Room keeps this hash in room_master_table and refuses to open a file whose hash differs, so it
  // must change whenever the schema does.
  private static final String IDENTITY_HASH = "8263f8b71d96c0d78d0827e495d43ebd";

  // Volatile so the unlocked read in reminderDAO sees a fully built DAO once another thread has
  // published it.
  private volatile ReminderDAO _reminderDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and must equal IonDatabase's @Database version; the hash passed
    // after the delegate is what RoomOpenHelper compares with room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability must match onValidateSchema exactly: event_id TEXT NOT NULL
        // as the key, event_title nullable, and both times INTEGER NOT NULL as Java longs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `reminder` (`event_id` TEXT NOT NULL, `event_title` TEXT, `start_time` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`event_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single hash row however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the only table, then lets each registered callback react to the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `reminder`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and the callbacks run, so they all work on this open
        // connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The table found on disk must match the entity column for column, or Room refuses it.
        final HashMap<String, TableInfo.Column> _columnsReminder = new HashMap<String, TableInfo.Column>(4);
        // The arguments are name, SQL type, notNull, position in the primary key (1 for the sole
        // key column, 0 otherwise) and default value.
        _columnsReminder.put("event_id", new TableInfo.Column("event_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminder.put("event_title", new TableInfo.Column("event_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminder.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReminder.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoReminder = new TableInfo("reminder", _columnsReminder, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        // TableInfo.read builds the actual description from the file, so a column with another
        // type or nullability makes the two unequal.
        final TableInfo _existingReminder = TableInfo.read(_db, "reminder");
        if (! _infoReminder.equals(_existingReminder)) {
          return new RoomOpenHelper.ValidationResult(false, "reminder(com.dorsafen.uk.jado.database.ReminderEntity).\n"
                  + " Expected:\n" + _infoReminder + "\n"
                  + " Found:\n" + _existingReminder);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only the reminder table is watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "reminder");
  }

  @Override
  public void clearAllTables() {
    // Room throws here on the main thread unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `reminder`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally after the transaction ends, so a full WAL checkpoint follows even a failed
      // delete.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer one is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // ReminderDAO_Impl needs no type converters, so it maps to an empty list.
    _typeConvertersMap.put(ReminderDAO.class, ReminderDAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Collections.emptyList();
  }

  @Override
  public ReminderDAO reminderDAO() {
    // Lock-free fast path; the synchronized block checks again so that two first callers don't
    // build two DAOs.
    if (_reminderDAO != null) {
      return _reminderDAO;
    } else {
      synchronized(this) {
        if(_reminderDAO == null) {
          _reminderDAO = new ReminderDAO_Impl(this);
        }
        return _reminderDAO;
      }
    }
  }
}

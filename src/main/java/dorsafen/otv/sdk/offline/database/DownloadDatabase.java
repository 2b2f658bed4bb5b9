/*
 * Provides the single Room database that holds download items, assets and media info, with a DAO
 * accessor for each and an integer converter for download state. getDatabase builds the instance
 * on its first call with double-checked locking and returns that same instance afterwards.
 * MIGRATION_1_2 upgrades version 1 databases in place.
 */
package dorsafen.otv.sdk.offline.database;

import android.content.Context;
import android.database.SQLException;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.offline.OTVDownloadAsset;
import dorsafen.otv.sdk.offline.OTVDownloadItem;
import dorsafen.otv.sdk.offline.OTVDownloadMediaInfo;

@Database(entities = {OTVDownloadItem.class, OTVDownloadAsset.class, OTVDownloadMediaInfo.class}, version = 2, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class DownloadDatabase extends RoomDatabase {

    public abstract DownloadItemDao downloadItemDao();
    public abstract DownloadAssetDao downloadAssetDao();
    public abstract DownloadMediaInfoDao downloadMediaInfoDao();



    static DownloadDatabase getDatabase(final Context context) {
        final String DOWNLOAD_DB_NAME = "OTVOffline_database";
        // The unsynchronized check skips locking once the instance is built; the second check
        // inside the lock stops two threads that both saw null from building two instances.
        if (mDbInstance == null) {
            synchronized (DownloadDatabase.class) {
                if (mDbInstance == null) {
                    // The application context keeps the database from holding on to a caller's
                    // activity; allowMainThreadQueries lets DAO calls run on the main thread.
                    mDbInstance = Room.databaseBuilder(context.getApplicationContext(), DownloadDatabase.class, DOWNLOAD_DB_NAME)
                            .addMigrations(MIGRATION_1_2)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return mDbInstance;
    }

    // volatile makes a fully built instance visible to threads that read it outside the lock.
    private static volatile DownloadDatabase mDbInstance = null;

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            OTVLog.d("DownloadDatabase", "Enter");
            try {
                //update the download_item
                database.execSQL("ALTER TABLE download_item ADD COLUMN content_type INTEGER NOT NULL DEFAULT -1");
                // Existing rows all get content type 1, the same default a new OTVDownloadItem
                // starts with; rows inserted later without a value get -1.
                database.execSQL("UPDATE download_item SET content_type = 1");
                //update the download_assets
                database.execSQL("ALTER TABLE download_assets ADD COLUMN prm_content_id TEXT");
                database.execSQL("ALTER TABLE download_assets ADD COLUMN prm_syntax TEXT");
                //create index
                database.execSQL("CREATE INDEX IF NOT EXISTS index_download_assets_download_item_id ON download_assets(download_item_id)");
                database.execSQL("CREATE INDEX IF NOT EXISTS index_MediaInfo_downloadAssetId ON  MediaInfo(downloadAssetId)");

            } catch (SQLException ex) {
                OTVLog.e("DownloadDatabase", "Migration exception: " + ex.getMessage());
            }
            OTVLog.d("DownloadDatabase", "Leave");
        }
    };
}

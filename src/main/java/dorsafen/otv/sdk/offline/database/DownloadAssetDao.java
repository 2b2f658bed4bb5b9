/*
 * Room DAO for the download_assets rows that belong to a download item.
 */
package dorsafen.otv.sdk.offline.database;

import dorsafen.otv.sdk.offline.OTVDownloadAsset;

/**
 * Data access for download_assets; DownloadAssetDao_Impl holds the SQL.
 */
public interface DownloadAssetDao {
    long insertAsset(OTVDownloadAsset downloadAsset);

    void updateAsset(OTVDownloadAsset downloadAsset);

    void deleteWithItemId(long downloadItemId);

    /**
     * A count of zero means no matching row.
     */
    int getAssetCountWithId(long id);

    OTVDownloadAsset getDownloadAssetByDownloadItemId(long downloadItemId);
}

package dorsafen.otv.sdk.offline.database;

import java.util.List;

import dorsafen.otv.sdk.offline.OTVDownloadItem;

/**
 * Data access for download_item; DownloadItemDao_Impl holds the SQL.
 */
public abstract class DownloadItemDao {
    public abstract long insertDownload(OTVDownloadItem downloadItem);

    public abstract void deleteDownload(OTVDownloadItem downloadItem);

    public abstract void updateDownload(OTVDownloadItem downloadItem);

    public abstract void deleteMediaInfoWithNoStreamKeys();

    public abstract void deleteAssetWithNoStreamKeys();

    public abstract void deleteItemsWithNoAsset();

    public abstract int getDownloadCountForUUID(String uuid);

    public abstract List<OTVDownloadItem> getDownloads();

    /**
     * Media infos go first, while their assets still identify them; items go last, once their
     * assets are gone. The _Impl runs the three in one transaction.
     */
    public void deleteDownloadsWithNoStreamKeys() {
        deleteMediaInfoWithNoStreamKeys();
        deleteAssetWithNoStreamKeys();
        deleteItemsWithNoAsset();
    }
}

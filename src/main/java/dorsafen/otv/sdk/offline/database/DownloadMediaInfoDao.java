/*
 * Declares the media info operations: insert or update one row, list or delete the rows of one
 * download asset, and count the rows that carry an id.
 */
package dorsafen.otv.sdk.offline.database;

import java.util.List;

import dorsafen.otv.sdk.offline.OTVDownloadMediaInfo;

/**
 * Data access for MediaInfo; DownloadMediaInfoDao_Impl holds the SQL.
 */
public interface DownloadMediaInfoDao {
    long insertMediaInfo(OTVDownloadMediaInfo mediaInfo);

    void updateMediaInfo(OTVDownloadMediaInfo mediaInfo);

    void deleteWithAssetId(long assetID);

    List<OTVDownloadMediaInfo> getMediaInfoByDownloadAssetId(long downloadAssetId);

    int getMediaInfoCountWithId(long _id);
}

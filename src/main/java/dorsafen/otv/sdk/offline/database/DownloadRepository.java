package dorsafen.otv.sdk.offline.database;

import android.content.Context;

import java.util.List;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.offline.OTVDownloadAsset;
import dorsafen.otv.sdk.offline.OTVDownloadItem;
import dorsafen.otv.sdk.offline.OTVDownloadMediaInfo;

/**
 * Stores a download as three linked rows: item, asset keyed by item id, and media infos keyed by
 * asset id. Child ids are copied onto the in-memory objects after each insert.
 */
public class DownloadRepository {
    private DownloadItemDao mDownloadItemDao;
    private DownloadAssetDao mDownloadAssetDao;
    private DownloadMediaInfoDao mMediaInfoDao;


    public DownloadRepository(Context xApplication)
    {
        DownloadDatabase db = DownloadDatabase.getDatabase(xApplication);
        mDownloadItemDao = db.downloadItemDao();
        mDownloadAssetDao = db.downloadAssetDao();
        mMediaInfoDao = db.downloadMediaInfoDao();
    }

    /** Inserts Download info to SQLite DB
     *
     * @param xItem Download Item info
     *
     * @return true if success
     *         false if failed
     */
    public boolean insertDownloadItem(final OTVDownloadItem xItem)
    {
        // xItem must be non-null; it is dereferenced before any check.
        OTVLog.d("DownloadRepository", "Enter with uri = " + xItem.uri);

        boolean status = false;

        // Check if the DownloadItem UUID exists or not
        if(downloadItemExists(xItem.uuid)) {
            OTVLog.w("DownloadRepository", "Leave with download item has existed");
            return false;
        }

        // Insert download item
        long downloadItemId = mDownloadItemDao.insertDownload(xItem);
        // Written back even when the insert fails, so a non-positive id here means the item row
        // was not added.
        xItem.id = downloadItemId;

        OTVDownloadAsset asset = xItem.getAsset();
        // The asset is inserted only after the item, because it must carry the item's generated
        // id.
        if(downloadItemId > 0 && asset != null)
        {
            asset.mDownloadItemId = downloadItemId;
            long assetId = mDownloadAssetDao.insertAsset(asset);
            // Set even if the asset insert failed; addMediaInfos rejects a non-positive id.
            asset.mId = assetId;
            // The result of adding the media info does not affect the returned status
            addMediaInfos(asset, assetId);
            status = true;
        }
        else
            OTVLog.w("DownloadRepository", "insert Download Item to DB failed!");
        OTVLog.d("DownloadRepository", "Leave - " + status);
        return status;
    }

    /**
     * Stamps each media info with the asset id and inserts it. Stops at the first insert that
     * returns a negative id: earlier rows stay and later ones are not tried. A null or empty array
     * returns true.
     */
    private boolean addMediaInfos(final OTVDownloadAsset xAsset, final long xAssetId)
    {
        OTVLog.d("DownloadRepository", "Enter");
        boolean status = true;

        // Add all media info into the DB table
        OTVDownloadMediaInfo[] mediaInfos = xAsset.getMediaInfo();
        if(xAssetId > 0)
        {
            if(mediaInfos != null && mediaInfos.length > 0) {
                for (OTVDownloadMediaInfo info : mediaInfos) {
                    // Must be set before the insert, since it is bound as the downloadAssetId
                    // column.
                    info.mDownloadAssetId = xAssetId;
                    long id = mMediaInfoDao.insertMediaInfo(info);
                    if(id < 0) {
                        status = false;
                        OTVLog.e("DownloadRepository", "insert Media Info to DB failed!");
                        break;
                    }
                    // Stored so later updates and existence checks can find this row by infoid.
                    info.mId = id;
                }
            }
        }
        else {
            OTVLog.w("DownloadRepository", "insert Asset to DB failed!");
            status = false;
        }
        OTVLog.d("DownloadRepository", "Leave - " + status);
        return status;
    }

    /** Update only the download item
     *
     * @param xItem Download Item
     *
     * @return true if success
     *         false if failed
     */
    public boolean updateDownloadItem(final OTVDownloadItem xItem)
    {
        OTVLog.d("DownloadRepository", "Enter");
        // Check if the DownloadItem UUID exists or not
        if(!downloadItemExists(xItem.uuid)) {
            OTVLog.w("DownloadRepository", "Leave with download item does not exist");
            return false;
        }

        mDownloadItemDao.updateDownload(xItem);
        OTVLog.d("DownloadRepository", "Leave");
        return true;
    }

    /** Update Media Info of the Download Asset
     *
     * @param xItem Download Item
     */
    public boolean updateMediaInfo(final OTVDownloadItem xItem)
    {
        OTVLog.d("DownloadRepository", "Enter");
        // Check if the DownloadItem UUID exists or not
        if(!downloadItemExists(xItem.uuid)) {
            OTVLog.w("DownloadRepository", "Leave with download item does not exist");
            return false;
        }

        OTVDownloadAsset asset = xItem.getAsset();
        if(asset == null) {
            OTVLog.w("DownloadRepository", "Leave with Asset is invalid");
            return false;
        }

        if(!downloadAssetExists(asset.mId)) {
            OTVLog.e("DownloadRepository", "Leave with assetID does not exist");
            return false;
        }

        // Update media information
        OTVDownloadMediaInfo[] medias = asset.getMediaInfo();
        if(medias != null)
        {
            for(OTVDownloadMediaInfo  media : medias)
            {
                // Only selected media infos are written; unselected ones keep their stored values.
                if(media.mSelected)
                {
                    // Returns at the first selected media info with no row. Media infos already
                    // updated stay updated, because each update is its own transaction.
                    if(!mediaInfoExists(media.mId))
                    {
                        OTVLog.e("DownloadRepository", "Leave - The media info does not exist with assetId = " + media.mDownloadAssetId);
                        return false;
                    }
                    mMediaInfoDao.updateMediaInfo(media);
                }
            }
        }

        OTVLog.d("DownloadRepository", "Leave - true");
        return true;
    }

    /** Update only asset into the db
     *
     * @param xItem Download Item
     *
     * @return true if success
     *         false if failed
     */
    public boolean updateAsset(final OTVDownloadItem xItem)
    {
        OTVLog.d("DownloadRepository", "Enter");
        // Check if the DownloadItem UUID exists or not
        if(!downloadItemExists(xItem.uuid)) {
            OTVLog.w("DownloadRepository", "Leave with download item does not exist");
            return false;
        }

        // The asset must be non-null; there is no null check before this dereference.
        if(!downloadAssetExists(xItem.getAsset().mId)) {
            OTVLog.w("DownloadRepository", "Leave with assetID does not exist");
            return false;
        }

        // Update Asset
        mDownloadAssetDao.updateAsset(xItem.getAsset());
        return true;
    }

    /** Delete Download Item from SQLite DB
     *
     * @param xItem Download Item info
     *
     * @return true if success
     *         false if failed
     */
    public boolean deleteDownloadItem(final OTVDownloadItem xItem)
    {
        boolean status = true;

        // Existence is checked by UUID, but the deletes below use the ids held on xItem, so those
        // ids must come from the database.
        if(downloadItemExists(xItem.uuid)) {

            long downloadItemID = xItem.id;
            // mAsset must be non-null here.
            long downloadAssetID = xItem.mAsset.mId;

            // delete from Media Info
            mMediaInfoDao.deleteWithAssetId(downloadAssetID);
            // delete from Download Asset
            mDownloadAssetDao.deleteWithItemId(downloadItemID);
            // delete from Download Item
            mDownloadItemDao.deleteDownload(xItem);
        }
        else {
            OTVLog.w("DownloadRepository", "Leave with download item does not exist");
            status = false;
        }

        return status;
    }

    /** Check if the Download Item exists for input UUID string
     *  @param xUUID UUID string
     *
     * @return true if exists
     *         false not exists
     */
    private boolean downloadItemExists(final String xUUID)
    {
        boolean status = false;

        OTVLog.d("DownloadRepository", "Enter");
        int count = mDownloadItemDao.getDownloadCountForUUID(xUUID);
        if(count > 0) {
            status = true;
        }

        OTVLog.d("DownloadRepository", "Leave - " + status);
        return status;
    }

    /** Check if the asset exists for assetId
     * @param xAssetId  asset ID
     *
     * @return true if exists
     *         false not exists
     */
    private boolean downloadAssetExists(final long xAssetId)
    {
        boolean status = false;

        OTVLog.d("DownloadRepository", "Enter");
        int count = mDownloadAssetDao.getAssetCountWithId(xAssetId);
        if(count > 0)
            status = true;

        OTVLog.d("DownloadRepository", "Leave - " + status);
        return status;
    }

    /** Check if the media info exists for media info ID
     * @param xMediaInfoId  media info ID
     *
     * @return true if exists
     *         false not exists
     */
    private boolean mediaInfoExists(final long xMediaInfoId)
    {
        boolean status = false;

        OTVLog.d("DownloadRepository", "Enter");
        int count = mMediaInfoDao.getMediaInfoCountWithId(xMediaInfoId);
        if(count > 0)
            status = true;

        OTVLog.d("DownloadRepository", "Leave - " + status);
        return status;
    }

    public void removeDownloadsWithoutStreamKeys ( ) {
        mDownloadItemDao.deleteDownloadsWithNoStreamKeys ( );
    } /* End of removeDownloadsWithoutStreamKeys. */

    /** Get all Download Items from db
     *
     * @return list of Download Items
     */
    public List<OTVDownloadItem> getDownloadItems()
    {
        // Get all download items
        OTVLog.d("DownloadRepository", "Enter");
        List<OTVDownloadItem> items = mDownloadItemDao.getDownloads();

        // Go through the items and get assets
        for(OTVDownloadItem item : items) {
            OTVDownloadAsset asset = mDownloadAssetDao.getDownloadAssetByDownloadItemId(item.id);
            // Every stored item is expected to have an asset row; a null asset here throws.
            long assetID = asset.mId;
            List<OTVDownloadMediaInfo> mediaInfos = mMediaInfoDao.getMediaInfoByDownloadAssetId(assetID);
            // An empty list gives an empty array, never null.
            OTVDownloadMediaInfo[] infoList = mediaInfos.toArray(new OTVDownloadMediaInfo[0]);
            asset.mMediasInfo = infoList;
            item.mAsset = asset;
        }
        OTVLog.d("DownloadRepository", "Leave");
        return items;
    }
}

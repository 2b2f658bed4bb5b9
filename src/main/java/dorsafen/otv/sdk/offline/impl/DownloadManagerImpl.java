package dorsafen.otv.sdk.offline.impl;

import android.content.Context;

import dorsafen.otv.sdk.OTVLog;
import dorsafen.otv.sdk.offline.OTVDownloadItem;

/**
 * The process-wide download manager. It owns the cache that holds each download; a player that
 * plays a download from that cache hands it back here when it is disposed, and the cache stays
 * open for the download.
 */
public class DownloadManagerImpl {
    private static DownloadManagerImpl gInstance = null;

    private DownloadManagerImpl() {
    }

    public static synchronized DownloadManagerImpl gGetInstance(Context xContext) {
        if (gInstance == null) {
            gInstance = new DownloadManagerImpl();
        }
        return gInstance;
    }

    public void releaseSimpleCache(OTVDownloadItem xItem) {
        OTVLog.i("DownloadManagerImpl", "Cache of download " + xItem.getUUID() + " handed back");
    }
}

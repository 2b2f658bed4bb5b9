/*
 * Writes OTVDownloadItem records through DownloadRepository, using the Robolectric application
 * context, and reads them back. A second test sends an item through a Parcel. `item` builds an
 * item with a fixed manifest URL, the given stream keys and two media infos.
 */
package dorsafen.otv.sdk.offline.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import dorsafen.otv.sdk.offline.OTVDownloadItem;
import dorsafen.otv.sdk.offline.OTVDownloadMediaInfo;

@RunWith(RobolectricTestRunner.class)
public class DownloadRepositoryTest {

    /**
     * Each item gets two media infos (25000 "128x72" and 40000 "160x90"), so read-back checks can
     * tell them apart by index.
     */
    private static OTVDownloadItem item(String uuid, String streamKeys) {
        OTVDownloadItem item = new OTVDownloadItem(uuid, "http://cdn.example/" + uuid + ".mpd", -1);
        item.getAsset().mStreamKeys = streamKeys;
        item.getAsset().mMediasInfo = new OTVDownloadMediaInfo[] {
                new OTVDownloadMediaInfo(25000, "128x72", "v1"), new OTVDownloadMediaInfo(40000, "160x90", "v2")};
        return item;
    }

    @Test
    public void storesReadsUpdatesDeletesAndPrunesDownloads() {
        DownloadRepository repository = new DownloadRepository(RuntimeEnvironment.getApplication());
        OTVDownloadItem kept = item("kept", "0.0.1");
        assertTrue(repository.insertDownloadItem(kept));
        // A second insert with the same UUID is expected to be refused.
        assertFalse(repository.insertDownloadItem(item("kept", "0.0.1")));
        // Empty stream keys make this item a target for removeDownloadsWithoutStreamKeys below.
        assertTrue(repository.insertDownloadItem(item("unkeyed", "")));
        OTVDownloadItem deleted = item("deleted", "0.0.2");
        assertTrue(repository.insertDownloadItem(deleted));

        // The changes touch the item, its asset and one media info, and each part is saved by its
        // own update call.
        kept.mProgress = 50;
        kept.getAsset().mDuration = 2000;
        kept.getAsset().getMediaInfo()[1].mSelected = true;
        kept.getAsset().getMediaInfo()[1].mNumberOfSegmentsDownloaded = 2;
        assertTrue(repository.updateDownloadItem(kept));
        assertTrue(repository.updateAsset(kept));
        assertTrue(repository.updateMediaInfo(kept));
        assertTrue(repository.deleteDownloadItem(deleted));
        repository.removeDownloadsWithoutStreamKeys();

        // Only "kept" is left: "deleted" was deleted and "unkeyed" was pruned for having no stream
        // keys.
        List<OTVDownloadItem> items = repository.getDownloadItems();
        assertEquals(1, items.size());
        OTVDownloadItem read = items.get(0);
        assertEquals("kept", read.getUUID());
        assertEquals(1, read.getContentType());
        assertEquals(50, read.mProgress, 0);
        assertEquals(2000, read.getAsset().mDuration);
        assertEquals("0.0.1", read.getAsset().getStreamKeys());
        assertEquals(2, read.getAsset().getMediaInfo().length);
        // The untouched first media info still reads 0 segments and the updated second one reads
        // 2, so the stored order must match the array order.
        assertEquals(0, read.getAsset().getMediaInfo()[0].mNumberOfSegmentsDownloaded);
        assertEquals(2, read.getAsset().getMediaInfo()[1].mNumberOfSegmentsDownloaded);
        assertEquals("160x90", read.getAsset().getMediaInfo()[1].mResolution);
    }

    @Test
    public void passesAProtectedDownloadThroughAParcel() {
        OTVDownloadItem sent = item("protected", "0.0.1");
        sent.getAsset().mIsProtected = true;

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading, because createFromParcel reads from the current
        // position, which is at the end after writing.
        parcel.setDataPosition(0);
        OTVDownloadItem received = OTVDownloadItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("protected", received.getUUID());
        assertTrue(received.getAsset().mIsProtected);
    }
}

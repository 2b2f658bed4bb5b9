package dorsafen.otv.sdk.thumbnail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import dorsafen.otv.sdk.OTVLog;

/**
 * Class used for processing sprite thumbnails provided on a media playlist
 * The OTVThumbnailView shows the thumbnail matching a seek time
 */

public class OTVThumbnailView extends ImageView
{
    /**
     * Orders by start time only, the same order as the map keys, so the list from getThumbnails()
     * is already sorted as binarySearch requires.
     */
    private final Comparator<OTVThumbnail> thumbnailStartComparator = (t1, t2) -> Long.compare(t1.startTime, t2.startTime);
    /**
     * Keyed by start time in milliseconds, so there is one thumbnail per start time.
     */
    private TreeMap<Long, OTVThumbnail> mThumbnailsMap = new TreeMap<>();

    /**
     * Constructor initialising OTVThumbnailView
     *
     * @param context
     */
    public OTVThumbnailView(Context context)
    {
        super(context);
        OTVLog.i("OTVThumbnailView", "Enter & Leave");
    }

    /**
     * Used to get the most recent thumbnail for the current seek time
     *
     * @param xSeekTimeMs Seek time in milli seconds.
     * @return Position in the thumbnail list of the current thumbnail. Is 0 if all thumbnails start after the seek time
     */
    int findClosestPrecedingThumbnail(long xSeekTimeMs)
    {
        // A probe entry: the comparator reads only startTime.
        OTVThumbnail thumbNail = new OTVThumbnail(xSeekTimeMs, new byte[0]);
        //returns index of the search key if it is contained in the list; otherwise, (-(insertion point) - 1).
        int index = Collections.binarySearch(getThumbnails(),thumbNail,thumbnailStartComparator);

        // -1 means the insertion point is 0, so the seek time is before every entry.
        if (index == -1)
        {
            // All the thumbnail entries start after the seek time
            // Use first thumbnail which is a cached thumbnail
            return 0;
        }
        else if (index < -1)
        {
            // The insertion point p equals -index - 1, and the entry before it is p - 1. Example:
            // starts [0, 10000, 20000] and a seek to 15000 return -3, which becomes index 1. An
            // exact match keeps its own index.
            index = -index - 2;
        }
        return index;
    }

    /**
     * Used to set thumbnail image generated for current seek time as image source for thumbnail view
     *
     * @param xSeekTimeMs Seek time in milli seconds.
     */
    public synchronized void seekTime(long xSeekTimeMs)
    {
        OTVLog.i("OTVThumbnailView", "Enter with seek time: " + xSeekTimeMs);
        List<OTVThumbnail> thumbNailList = getThumbnails();

        if (thumbNailList.isEmpty())
        {
            OTVLog.w("OTVThumbnailView", "Leave, Trying to seek in thumbnail view with no thumbnails");
            return;
        }

        int precedingIndex = findClosestPrecedingThumbnail(xSeekTimeMs);
        byte[] thumbnailData = thumbNailList.get(precedingIndex).imageData;
        // decodeByteArray returns null for data it cannot decode.
        setImageBitmap(BitmapFactory.decodeByteArray(thumbnailData, 0, thumbnailData.length));
        OTVLog.i("OTVThumbnailView", "Leave");
    }

    /**
     * Get List of OTVThumbnail itself
     *
     * @return List<OTVThumbnail>
     */
    public synchronized List<OTVThumbnail> getThumbnails()
    {
        // Returns a copy, so callers can iterate it without holding this lock.
        return new ArrayList<>(mThumbnailsMap.values());
    }

    /**
     * Used to update sprite thumbnail data on thumbnail view
     *
     * @param xThumbnails   updated list of thumbnails
     * @param xRemoveCount number of entries to be removed from start
     */
    @SuppressLint("DefaultLocale")
    public synchronized void update(List<OTVThumbnail> xThumbnails, int xRemoveCount)
    {

        OTVLog.i("OTVThumbnailView", "Enter");
        // Adding happens before removing, so the removal count applies to the earliest start
        // times, including ones just added. Counts beyond the map size remove nothing more.
        addThumbnails(xThumbnails);

        for (int i = 0; i < xRemoveCount; i++)
        {
            Map.Entry<Long, OTVThumbnail> removedEntry = mThumbnailsMap.pollFirstEntry();
            if (removedEntry != null)
            {
                OTVLog.i("OTVThumbnailView", String.format("Entry for %d removed", removedEntry.getValue().startTime));
            }
        }
        OTVLog.i("OTVThumbnailView", "Leave");
    }

    /**
     * Used to replace all thumbnail data
     *
     * @param xThumbnails thumbnail data
     */
    synchronized void setThumbnails(List<OTVThumbnail> xThumbnails)
    {
        mThumbnailsMap.clear();
        addThumbnails(xThumbnails);
    }

    /**
     * Not synchronized itself; both callers hold the lock.
     */
    @SuppressLint("DefaultLocale")
    void addThumbnails(List<OTVThumbnail> xThumbnails)
    {
        //to cover duplicate entries eg. alike thumbnails
        for (OTVThumbnail thumbnail : xThumbnails)
        {
            // An entry with the same start time is replaced; only new keys are logged.
            OTVThumbnail addedThumbnail = mThumbnailsMap.put(thumbnail.startTime, thumbnail);
            if (addedThumbnail == null)
            {
                OTVLog.i("OTVThumbnailView", String.format("Entry for %d added", thumbnail.startTime));
            }
        }
    }

    /**
     * <p>
     * Used to align Thumbnail entry to Media player Timer
     * </p>
     *
     * @param timeOffsetMs calculated time offset in milliseconds
     */
    synchronized void updateStartTimeForVOD(long timeOffsetMs)
    {
        // Shift each thumbnail start time back by the offset
        TreeMap<Long, OTVThumbnail> newThumbnailsMap = new TreeMap<>();
        while (!mThumbnailsMap.isEmpty())
        {
            Map.Entry<Long, OTVThumbnail> removedEntry = mThumbnailsMap.pollFirstEntry();
            // Example: an offset of 5000 turns 12000 into 7000. Keys can become negative. Order is
            // preserved because every key shifts by the same amount.
            Long newStartTimeMs = removedEntry.getKey() - timeOffsetMs;

            // The constructor copies the image bytes again.
            OTVThumbnail newThumbnail = new OTVThumbnail(newStartTimeMs, removedEntry.getValue().getImageData());
            newThumbnailsMap.put(newStartTimeMs, newThumbnail);
        }
        mThumbnailsMap = newThumbnailsMap;
    }
}

package dorsafen.otv.sdk.thumbnail;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.source.hls.playlist.HlsMultivariantPlaylist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dorsafen.otv.sdk.OTVLog;

/**
 * This class's object processes the parsed playlist to provide thumbnails for the current playlist
 */
public class IFrameTrackThumbnailParser
{
    private boolean mHasIFrameTracks = false;
    private List<Integer> mIframeBitrateList = new ArrayList<>();
    private Object mManifest = null;
    private HashMap<Integer, Pair<Integer, Integer>> mBitrateResolutionMapping = new HashMap<>();
    /**
     * Keys are reduced aspect ratios and values are thumbnail sizes in pixels. Example: 16:9 maps
     * to 320x180.
     */
    private HashMap<Pair<Integer, Integer>, Pair<Integer, Integer>> mThumbnailSizeByAspectRatio = new HashMap<>();

    /**
     * initialise mapping for difference aspect ratio and their thumbnail size
     */
    public IFrameTrackThumbnailParser()
    {
        mThumbnailSizeByAspectRatio.put(new Pair<>(4, 3), new Pair<>(320, 240));
        mThumbnailSizeByAspectRatio.put(new Pair<>(5, 4), new Pair<>(320, 256));
        mThumbnailSizeByAspectRatio.put(new Pair<>(11, 5), new Pair<>(363, 165));
        mThumbnailSizeByAspectRatio.put(new Pair<>(16, 9), new Pair<>(320, 180));
        mThumbnailSizeByAspectRatio.put(new Pair<>(18, 9), new Pair<>(360, 180));
        mThumbnailSizeByAspectRatio.put(new Pair<>(37, 20), new Pair<>(370, 200));
        mThumbnailSizeByAspectRatio.put(new Pair<>(47, 20), new Pair<>(470, 200));
        OTVLog.d("IFTNlParser", "Enter");
        OTVLog.d("IFTNlParser", "Leave");
    }

    /**
     * Calculate GCF using Euclidean Algo
     *
     * @param width
     * @param height
     * @return width or height depending on recursive call value
     */
    private int greatestCommonFactor(int width, int height)
    {
        // Euclid's algorithm. Example: (1920, 1080) gives 120, which reduces the size to 16:9. A
        // height of 0 returns the width.
        return (height != 0) ? greatestCommonFactor(height, width % height) : width;
    }

    /**
     * Processes the parsed playlist to collect aspect ratios and i-frame bitrates,
     * then notifies the listener whether thumbnails are available
     *
     * @param xManifest                    parsed playlist content
     * @param xThumbnailPreparationListener thumbnail listener
     */
    public void parse(Object xManifest, IOTVThumbnailListener xThumbnailPreparationListener)
    {
        OTVLog.d("IFTNlParser", "Enter");
        this.mManifest = xManifest;
        // Iterate through all variants and their respective iframe tracks
        for (HlsMultivariantPlaylist.Variant variant : ((HlsManifest) xManifest).multivariantPlaylist.variants)
        {
            // Variants without a resolution are not mapped. A later variant with the same bitrate
            // overwrites the earlier entry.
            if (variant.format.height > 0 && variant.format.width > 0)
            {
                int gcf = greatestCommonFactor(variant.format.width, variant.format.height);
                mBitrateResolutionMapping.put(variant.format.bitrate, new Pair<>(variant.format.width / gcf, variant.format.height / gcf));
            }

            // This is an equality test, so it only matches when roleFlags is exactly the
            // trick-play flag. Every such variant adds its i-frame bitrate.
            if (variant.format.roleFlags == C.ROLE_FLAG_TRICK_PLAY)
            {
                mIframeBitrateList.add(variant.format.bitrate);
                mHasIFrameTracks = true;
            }
        }

        // The listener must not be null.
        if (mHasIFrameTracks)
            xThumbnailPreparationListener.preparing();
        else
            xThumbnailPreparationListener.noThumbnails();
        OTVLog.d("IFTNlParser", "Leave");
    }

    /**
     * Get Previously processed data and use it to give thumbnail uri for current track
     *
     * @param xBitrate
     * @return thumbnail uri for playlist
     */
    public String getThumbnailUri(int xBitrate)
    {

        // getNearestBitrate throws when no i-frame bitrate was collected, so only call this after
        // hasIFrameTracks() returns true.
        int nearestBitrate = getNearestBitrate(xBitrate);

        if (mManifest != null)
        {
            for (HlsMultivariantPlaylist.Variant variant : ((HlsManifest) mManifest).multivariantPlaylist.variants)
            {
                if (variant.format.roleFlags == C.ROLE_FLAG_TRICK_PLAY && variant.format.bitrate == nearestBitrate)
                    return variant.url.toString();
            }
        }
        // Returns an empty string when nothing has been parsed or no i-frame variant has that
        // bitrate.
        return "";
    }

    /**
     * Get Previously processed data and use it to give thumbnail resolution for current track
     *
     * @param xBitrate
     * @return pair(width,height)(resolution) for thumbnail for playlist
     */
    public Pair<Integer, Integer> getAspectRatio(int xBitrate)
    {

        int nearestBitrate = getNearestBitrate(xBitrate);
        Pair<Integer, Integer> aspectRatioValue = null;

        if (mManifest != null)
        {
            for (HlsMultivariantPlaylist.Variant variant : ((HlsManifest) mManifest).multivariantPlaylist.variants)
            {
                if (variant.format.roleFlags == C.ROLE_FLAG_TRICK_PLAY && variant.format.bitrate == nearestBitrate)
                {
                    if (variant.format.width > 0 && variant.format.height > 0)
                    {
                        int gcf = greatestCommonFactor(variant.format.width, variant.format.height);

                        OTVLog.d("IFTNlParser", variant.format.height+" "+variant.format.width +" "+gcf);
                        // Ratios missing from the table give null here and fall through to the
                        // default.
                        aspectRatioValue = mThumbnailSizeByAspectRatio.get(new Pair<>(variant.format.width / gcf, variant.format.height / gcf));
                    }
                    else
                    {
                        // The i-frame variant has no resolution, so this uses the ratio recorded
                        // in parse for a variant of the same bitrate, if there was one.
                        aspectRatioValue = mThumbnailSizeByAspectRatio.get(mBitrateResolutionMapping.get(nearestBitrate));
                    }
                    break;
                }
            }
        }
        if (aspectRatioValue == null)
        {
            // The default is the 16:9 size.
            aspectRatioValue = new Pair<>(320,180);
        }

        return aspectRatioValue;
    }

    /**
     * Get nearest bitrate matching to current bitrate for it's iframe bitrate
     *
     * @param xBitrate
     * @return nearest bitrate for i-frame playlist
     */
    private int getNearestBitrate(int xBitrate)
    {
        // Tracks the smallest difference; on a tie the earlier entry is kept. Example: list
        // [200000, 400000] and 350000 give differences 150000 and 50000, so 400000 is returned.
        int smallestDiff = Math.abs(mIframeBitrateList.get(0) - xBitrate);
        int bitrateIndex = 0;
        for (int i = 1; i < mIframeBitrateList.size(); i++)
        {
            int bitRateDiff = Math.abs(mIframeBitrateList.get(i) - xBitrate);
            if (bitRateDiff < smallestDiff)
            {
                smallestDiff = bitRateDiff;
                bitrateIndex = i;
            }
        }
        return mIframeBitrateList.get(bitrateIndex);
    }

    /**
     * Returns true if playlist content has i-frame content
     *
     * @return true if there is iframe track available
     */
    public boolean hasIFrameTracks()
    {
        return mHasIFrameTracks;
    }
}

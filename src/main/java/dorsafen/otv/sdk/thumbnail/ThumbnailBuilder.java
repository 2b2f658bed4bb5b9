/*
 * Cuts one sprite image, laid out as a grid of columns by rows, into separate JPEG thumbnails.
 * Each thumbnail gets a start time, and these are spread evenly across the sprite's duration.
 * Callers get an instance from createBuilder and then call build. build decodes the sprite, cuts
 * each cell through createThumbnail, and throws IllegalArgumentException if decoding or any cell
 * fails, so no partial list is returned.
 */
package dorsafen.otv.sdk.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import dorsafen.otv.sdk.OTVLog;

class ThumbnailBuilder
{
    private final long mSpriteStartTimeUs;
    private final long mSpriteDurationUs;
    private final byte[] mSpriteData;

    private final int mSpriteWidth;
    private final int mSpriteHeight;
    private final int mColumnCount;
    private final int mRowCount;

    static ThumbnailBuilder createBuilder(final long xSpriteStartTimeUs,
                                          final long xSpriteDurationUs, final int xColumnCount, final int xRowCount,
                                          final int xSpriteWidth, final int xSpriteHeight, final byte[] xSpriteData)
    {
        return new ThumbnailBuilder(xSpriteStartTimeUs, xSpriteDurationUs, xColumnCount, xRowCount,
                xSpriteWidth, xSpriteHeight, xSpriteData);
    }

    private ThumbnailBuilder(final long xSpriteStartTimeUs, final long xSpriteDurationUs,
                             final int xColumnCount, final int xRowCount, final int xSpriteWidth,
                             final int xSpriteHeight, final byte[] xSpriteData)
    {
        this.mSpriteStartTimeUs = xSpriteStartTimeUs;
        this.mSpriteDurationUs = xSpriteDurationUs;
        this.mColumnCount = xColumnCount;
        this.mRowCount = xRowCount;
        this.mSpriteData = xSpriteData;
        this.mSpriteWidth = xSpriteWidth;
        this.mSpriteHeight = xSpriteHeight;
    }

    List<OTVThumbnail> build() throws IllegalArgumentException
    {
        List<OTVThumbnail> thumbnailList = new ArrayList<>();
        OTVThumbnail thumbnail;
        Bitmap sprite = null;

        // Cell sizes stay fractional here and are truncated per cell below; for example, a 1000 px
        // sprite with 3 columns gives origins 0, 333 and 666, each 333 px wide.
        double thumbnailWidth = (double) this.mSpriteWidth / this.mColumnCount;
        double thumbnailHeight = (double) this.mSpriteHeight / this.mRowCount;
        // Splits the duration evenly over all cells, with truncating integer division; for
        // example, 10,000,000 µs over a 5 by 2 grid gives 10000 / 10 = 1000 ms per thumbnail.
        long frameDurationMs = mSpriteDurationUs / 1000 / ((long) mColumnCount * mRowCount);
        long startTimeMillisecond = mSpriteStartTimeUs / 1000;

        // Get the sprite as a Bitmap.
        sprite = BitmapFactory.decodeByteArray(this.mSpriteData, 0, mSpriteData.length);

        if (sprite != null)
        {
            // Split the sprite into multiple images
            for (int i = 0; i < this.mRowCount; i++)
            {
                // Rows run in the outer loop and columns in the inner one, so start times rise
                // left to right and then top to bottom.
                for (int j = 0; j < this.mColumnCount; j++)
                {
                    ThumbnailData data = new ThumbnailData(
                            startTimeMillisecond,
                            (int) (j * thumbnailWidth),
                            (int) (i * thumbnailHeight),
                            (int) thumbnailWidth,
                            (int) thumbnailHeight);
                    thumbnail = createThumbnail(sprite, data);

                    if (thumbnail != null)
                    {
                        thumbnailList.add(thumbnail);
                    }
                    else
                    {
                        OTVLog.w("ThumbnailBuilder", "Generate thumbnail failed :" + data);
                        throw new IllegalArgumentException(data.toString());
                    }

                    // Each following cell starts one frame duration later, so the n-th cell starts
                    // at the sprite start plus n times frameDurationMs.
                    startTimeMillisecond = startTimeMillisecond + frameDurationMs;
                }
            }
            // Frees the decoded sprite's pixel memory once every cell has been copied out of it.
            sprite.recycle();
        }
        else
        {
            OTVLog.w("ThumbnailBuilder", "Decode sprite into BMP failed");
            throw new IllegalArgumentException("Can not decode sprite into BMP");
        }
        return thumbnailList;
    }

    private OTVThumbnail createThumbnail(Bitmap xSprite, ThumbnailData xThumbnailData)
    {
        try
        {
            // The min clamps stop a cell from reaching past the sprite's right or bottom edge.
            // Bitmap.createBitmap throws IllegalArgumentException on out-of-range arguments, and
            // that exception is caught below and turned into null.
            Bitmap thumbnail = Bitmap.createBitmap(
                    xSprite,
                    xThumbnailData.originX,
                    xThumbnailData.originY,
                    Math.min(xThumbnailData.width, xSprite.getWidth() - xThumbnailData.originX),
                    Math.min(xThumbnailData.height, xSprite.getHeight() - xThumbnailData.originY));
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // A failed compression is only logged, so the thumbnail may still be built from
            // whatever bytes the stream holds.
            if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outputStream))
            {
                OTVLog.w("ThumbnailBuilder", "Compress thumbnail to jpeg failed.");
            }
            thumbnail.recycle();
            byte[] imageData = outputStream.toByteArray();
            return new OTVThumbnail(xThumbnailData.startTime, imageData);
        }
        catch (IllegalArgumentException e)
        {
            OTVLog.w("ThumbnailBuilder", e.getMessage());
            // A null return makes build throw and abandon the whole sprite.
            return null;
        }
    }
}

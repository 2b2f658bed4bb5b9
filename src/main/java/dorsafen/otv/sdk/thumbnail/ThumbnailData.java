/*
 * Immutable value holding a thumbnail's start time and its rectangle (origin and size). The
 * constructor refuses a non-positive width or height, and equals, hashCode and toString all cover
 * the same five fields, so two instances built from the same numbers can stand in for each other
 * as map keys or set entries.
 */
package dorsafen.otv.sdk.thumbnail;

import dorsafen.otv.sdk.OTVLog;

class ThumbnailData {
    public final long   startTime;
    public final int    originX;
    public final int    originY;
    public final int    width;
    public final int    height;

    ThumbnailData(long startTime, int originX, int originY, int width, int height) {
        this.startTime = startTime;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;

        // Only the size is checked, so origin values may be zero or negative. A width or height of
        // 0 logs a warning and throws, so no instance with an empty rectangle ever reaches a
        // caller.
        if(width <= 0 || height <= 0) {
            OTVLog.w("ThumbnailData", "The dimension is invalid for thumbnail");
            throw new IllegalArgumentException("Invalid argument to build ThumbnailData");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }

        if(!(obj instanceof ThumbnailData)) {
            return false;
        }

        ThumbnailData other = (ThumbnailData) obj;
        return other.startTime == startTime && other.originX == originX
                && other.originY == originY && other.width == width
                && other.height == height;
    }

    @Override
    public int hashCode() {
        // Each field is folded in order with a seed and multiplier of 31, so field order matters:
        // a 10x20 and a 20x10 rectangle at the same origin and time hash differently.
        final int multiplier = 31;
        int result = 31;
        result = result * multiplier + Long.valueOf(startTime).hashCode();
        result = result * multiplier + Integer.valueOf(originX).hashCode();
        result = result * multiplier + Integer.valueOf(originY).hashCode();
        result = result * multiplier + Integer.valueOf(width).hashCode();
        result = result * multiplier + Integer.valueOf(height).hashCode();

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StartTime: ");
        sb.append(startTime);
        sb.append(", OriginX: ");
        sb.append(originX);
        sb.append(", OriginY: ");
        sb.append(originY);
        sb.append(", Width: ");
        sb.append(width);
        sb.append(", Height: ");
        sb.append(height);

        return sb.toString();
    }
}

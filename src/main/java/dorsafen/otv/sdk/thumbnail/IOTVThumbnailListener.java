package dorsafen.otv.sdk.thumbnail;

import java.util.List;

/**
 * Thumbnail preparation events. Calls may come from the parser's background thread.
 */
public interface IOTVThumbnailListener {
    void noThumbnails();

    void preparing();

    void prepared(OTVThumbnailView xThumbnailView);

    void prepared(OTVIFrameThumbnailView xThumbnailView);

    /**
     * @param reason 1 download, 2 parse, 3 out of memory or 4 memory cap (see OTVThumbnailError)
     */
    void error(int reason);

    void thumbnailsUpdate(List<OTVThumbnail> thumbnails, int removeCount);
}

package dorsafen.otv.sdk.thumbnail;

import android.content.Context;
import android.util.Pair;

import dorsafen.otv.sdk.OTVLog;

/**
 * This will create iframe render view and responsible for committing various action on it
 */
public class IFrameThumbnailViewModel
{
    private OTVIFrameThumbnailView mThumbnailView;
    private IFrameThumbnailRenderer mIFrameRenderer;

    /**
     * create instance of IFrameRenderer for IFrameThumbnailView
     */
    public IFrameThumbnailViewModel(Context context)
    {
        // The view is created first because the renderer needs it as its output surface.
        mThumbnailView = new OTVIFrameThumbnailView(context, this);
        mIFrameRenderer = new IFrameThumbnailRenderer(context);
        mIFrameRenderer.setSurfaceView(mThumbnailView);
        OTVLog.d("IFThumbnailViewModel", "Enter & Leave");
    }

    /**
     * Set iframe track src as uri
     *
     * @param xThumbnailUri media uri to add
     */
    public void setSource(String xThumbnailUri)
    {
        // A null URI is ignored and the previous source stays set.
        if (xThumbnailUri != null)
            mIFrameRenderer.setSource(xThumbnailUri);
    }

    /**
     * De-allocate instances created
     */
    public void dispose()
    {
        // After this, getThumbnailView returns null and setThumbnailDimension throws
        // NullPointerException.
        mThumbnailView = null;
        mIFrameRenderer.dispose();
    }

    public void setThumbnailDimension(Pair<Integer, Integer> thumbnailDimension)
    {
        // first is the width and second is the height; a null pair throws.
        mThumbnailView.setThumbnailDimension(thumbnailDimension.first, thumbnailDimension.second);
    }

    /**
     * Gets render view
     *
     * @return OTVIFrameThumbnailView
     */
    public OTVIFrameThumbnailView getThumbnailView()
    {
        return mThumbnailView;
    }
}

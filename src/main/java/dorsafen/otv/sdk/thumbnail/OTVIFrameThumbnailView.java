package dorsafen.otv.sdk.thumbnail;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import dorsafen.otv.sdk.OTVLog;

/**
 * This will create SurfaceView for video display
 */

public class OTVIFrameThumbnailView extends SurfaceView
{
    private IFrameThumbnailViewModel mViewModel;

    /**
     * Constructor used to set ZOrderMediaOverlay to true
     *
     * @param context         view context
     * @param xViewModel Media player binding view model instance
     */
    public OTVIFrameThumbnailView(Context context, IFrameThumbnailViewModel xViewModel)
    {
        super(context);
        this.mViewModel = xViewModel;
        // Places this surface above another SurfaceView in the same window, such as the main
        // video, while staying behind the window itself.
        this.setZOrderMediaOverlay(true);
        OTVLog.d("OTVIFrameThumbnailView", "Enter & Leave");
    }

    public void setThumbnailDimension(Integer first, Integer second)
    {
        SurfaceHolder viewHolder = getHolder();
        // Sets the surface buffer size, which is then scaled to the view bounds. first is the
        // width and second the height; null values throw on unboxing.
        viewHolder.setFixedSize(first, second);
    }
}

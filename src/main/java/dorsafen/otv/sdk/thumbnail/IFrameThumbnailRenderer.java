package dorsafen.otv.sdk.thumbnail;

import android.content.Context;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import dorsafen.otv.sdk.OTVLog;

/**
 * This is used for full size Iframe (video thumbnails) Rendering using ExoPlayer MediaPlayer.
 * Constructor will create a ExoPlayer instance
 */
public class IFrameThumbnailRenderer
{
    private ExoPlayer mIFramePlayer;
    private final Context mContext;

    /**
     * Creates ExoPlayer instance
     *
     * @param xContext context for player
     */
    public IFrameThumbnailRenderer(Context xContext)
    {
        OTVLog.d("IFTNRenderer", "Enter");
        mContext = xContext;
        // ExoPlayer must be used from the thread whose looper it was built on. Here that is the
        // thread calling this constructor.
        mIFramePlayer = new ExoPlayer.Builder(xContext).build();
        OTVLog.d("IFTNRenderer", "Leave");
    }

    /**
     * This will be called to set iframe media source
     *
     * @param xIFrameTrackUri iframe track uri to play on
     */
    public void setSource(String xIFrameTrackUri)
    {
        MediaItem mediaItem = new MediaItem.Builder().setUri(xIFrameTrackUri).build();

        // Cross-protocol redirects allow http and https to redirect to each other. With chunkless
        // preparation off, segments are loaded during preparation to learn the track formats.
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(
                new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true))
                .setAllowChunklessPreparation(false)
                .createMediaSource(mediaItem);

        mIFramePlayer.setMediaSource(mediaSource);
        // The player is prepared but stays paused and muted; frames change only as the position is
        // moved.
        mIFramePlayer.prepare();
        mIFramePlayer.setPlayWhenReady(false);
        mIFramePlayer.setVolume(0);

    }

    /**
     * This will be called from view model to set video display surface on video player
     *
     * @param xView IFrameThumbnailView
     */
    public void setSurfaceView(SurfaceView xView)
    {
        mIFramePlayer.setVideoSurfaceView(xView);
    }

    /**
     * Should be called on exit
     */
    public void dispose()
    {
        OTVLog.i("IFTNRenderer", "Enter");
        if (mIFramePlayer != null)
        {
            // After release the player cannot be used again; setSource or setSurfaceView would
            // fail.
            mIFramePlayer.stop();
            mIFramePlayer.release();
        }
    }
}

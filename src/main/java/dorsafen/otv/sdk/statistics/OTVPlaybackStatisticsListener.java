package dorsafen.otv.sdk.statistics;

/**
 * Listener notified of changes in the playback statistics.
 */
public interface OTVPlaybackStatisticsListener {
    void streamBitrateChanged(int xNewBitrate);

    void resolutionChanged(int xNewWidth, int xNewHeight);

    void playbackSpeedChanged(float xPlaybackSpeed);
}

/*
 * Turns ExoPlayer analytics callbacks into log lines written through OTVLog, and records network
 * loads and the first rendered frame as entries in OTVEventTimeline. Most callbacks pass an event
 * name and an optional description to small log helpers. Those helpers prefix the text with a time
 * stamp built from the EventTime: the time since this listener was constructed, the current
 * playback position, and the window, period and ad indices. The instance keeps a construction
 * time, two reusable timeline scratch objects and a flag that limits first-frame reporting. Load
 * callbacks sort each load into a category string and attach a small JSON extra carrying the URI
 * and any error message. Several callbacks have empty bodies and report nothing.
 */
package dorsafen.otv.sdk.statistics;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import dorsafen.otv.sdk.OTVLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OTVAnalyticsListener implements AnalyticsListener
{
    /**
     * Formats second values for every time field in the log. It is static, so all listener
     * instances share it.
     */
    private static final NumberFormat TIME_FORMAT;

    static
    {
        // The US locale keeps the decimal separator as '.' whatever the device locale is, so logs
        // read the same on every device.
        TIME_FORMAT = NumberFormat.getInstance(Locale.US);
        // With the minimum and maximum both set to two, each value prints with exactly two
        // decimals. For example, 1.5 prints as "1.50" and 2.349 prints as "2.35".
        TIME_FORMAT.setMinimumFractionDigits(2);
        TIME_FORMAT.setMaximumFractionDigits(2);
        // Turning off grouping keeps large values free of thousands separators. For example,
        // 12345.6 seconds prints as "12345.60", not "12,345.60".
        TIME_FORMAT.setGroupingUsed(false);
    }

    /**
     * Set to true the first time onRenderedFirstFrame runs. Nothing in this class resets it, so
     * one listener instance reports at most one first frame in its lifetime.
     */
    private boolean mFirstFrameEventFired;
    /**
     * A scratch Window that onTimelineChanged fills with getWindow for each logged entry. Each
     * call overwrites the previous contents, so no object is allocated per window.
     */
    private final Timeline.Window window;
    /**
     * A scratch Period that onTimelineChanged refills with getPeriod for each logged entry, in the
     * same way as the window field.
     */
    private final Timeline.Period period;
    /**
     * The base for the "sinceStart" value. getEventTimeString subtracts it from each event's
     * realtimeMs.
     */
    private final long startTimeMs;

    public OTVAnalyticsListener()
    {
        mFirstFrameEventFired = false;
        window = new Timeline.Window();
        period = new Timeline.Period();
        // Captured once, when the listener is constructed. An event whose realtimeMs is 1500 ms
        // later therefore logs "sinceStart=1.50".
        startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onIsLoadingChanged(EventTime eventTime, boolean isLoading)
    {
        logd(eventTime, "loading", Boolean.toString(isLoading));
    }

    @Override
    public void onPlaybackStateChanged(EventTime eventTime, int state)
    {
        // The state name goes into the event-name slot and no description is passed. The line
        // therefore reads "playbackState: READY [sinceStart=..., currentPos=..., window=...]".
        logi(eventTime, "playbackState: " + getStateString(state));
    }

    @Override
    public void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason)
    {
        logd(eventTime, "playWhenReady", playWhenReady + ", reason=" + getPlayWhenReadyChangeReasonString(reason));
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(EventTime eventTime, int playbackSuppressionReason)
    {
        // This is logged at warn level for every reason, including
        // PLAYBACK_SUPPRESSION_REASON_NONE, which shows up as "NOT_SUPPRESSED".
        logw(eventTime, "playbackSuppressionReason", getPlaybackSuppressionReasonString(playbackSuppressionReason));
    }

    @Override
    public void onIsPlayingChanged(EventTime eventTime, boolean isPlaying)
    {
        logi(eventTime, "isPlaying", Boolean.toString(isPlaying));
    }

    @Override
    public void onRepeatModeChanged(EventTime eventTime, int repeatMode)
    {
        logi(eventTime, "repeatMode", getRepeatModeString(repeatMode));
    }

    @Override
    public void onPositionDiscontinuity(
            EventTime eventTime,
            Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition,
            int reason)
    {
        // Only the reason is logged here; the old and new PositionInfo values are ignored.
        logi(eventTime, "positionDiscontinuity", "reason=" + getDiscontinuityReasonString(reason));
    }

    @Override
    public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters)
    {
        logi(eventTime, "playbackParameters", playbackParameters.toString());
    }

    @Override
    public void onTimelineChanged(EventTime eventTime, int reason)
    {
        // Both counts come from the timeline carried by the event. They decide how many period and
        // window lines follow and whether an ellipsis line is added.
        int periodCount = eventTime.timeline.getPeriodCount();
        int windowCount = eventTime.timeline.getWindowCount();

        // The timeline block is written as separate debug calls: this header, up to three period
        // lines, an optional "...", up to three window lines, an optional "...", and a closing
        // "]". Only the header carries the event time.
        logd("timeline [" + getEventTimeString(eventTime) + ", "
                + "periodCount=" + periodCount + ", "
                + "windowCount=" + windowCount + ", "
                + "reason=" + getTimelineChangeReasonString(reason));

        // At most three periods are listed. With periodCount 5, indices 0, 1 and 2 are logged, and
        // then the "..." line marks the two that are skipped.
        for (int i = 0; i < Math.min(periodCount, 3); i++)
        {
            // getPeriod writes into the shared period object, so the values must be read before
            // the next iteration overwrites them.
            eventTime.timeline.getPeriod(i, period);
            // A period whose duration is C.TIME_UNSET prints as "?", through getTimeString.
            logd("  period [" + getTimeString(period.getDurationMs()) + "]");
        }

        if (periodCount > 3)
            logd("  ...");

        // Windows follow the same three-entry cap as periods. A timeline with one window logs a
        // single window line and no ellipsis.
        for (int i = 0; i < Math.min(windowCount, 3); i++)
        {
            eventTime.timeline.getWindow(i, window);

            // Each window line shows its duration in seconds and the seekable and dynamic flags
            // read from the window just filled.
            logd("  window ["
                    + "duration=" + getTimeString(window.getDurationMs()) + ", "
                    + "seekable=" + window.isSeekable + ", "
                    + "dynamic=" + window.isDynamic + "]");
        }

        if (windowCount > 3)
            logd("  ...");

        logd("]");
    }

    @Override
    public void onMediaItemTransition(EventTime eventTime, MediaItem mediaItem, int reason)
    {
        logd(eventTime, "mediaItemTransition", "reason=" + getMediaItemTransitionReasonString(reason));
    }

    @Override
    public void onPlayerError(EventTime eventTime, PlaybackException error)
    {
        // Player errors go through criticalError, so they are logged at error level with the
        // PlaybackException attached as the throwable and "playerFailed" as the description.
        criticalError(eventTime, "playerFailed", error);
    }

    @Override
    public void onPlayerErrorChanged(EventTime eventTime, PlaybackException error)
    {
        // onPlayerError logs each failure; only the error being cleared is logged here.
        if (error == null)
        {
            logd(eventTime, "playerErrorChanged", "cleared");
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onTracksChanged(EventTime eventTime, Tracks tracks)
    {
        // Every group is printed, whether or not any of its tracks is selected.
        ImmutableList<Tracks.Group> trackGroups = tracks.getGroups();
        // The leading newline starts the track table on its own line, below the event header that
        // logi adds.
        StringBuilder tracksLog = new StringBuilder("\n");

        for (int i = 0; i < trackGroups.size(); i++)
        {
            Tracks.Group group = trackGroups.get(i);

            tracksLog.append("  group [\n");

            for (int j = 0; j < group.length; j++)
            {
                // A selected track is marked "[X]" and an unselected one "[ ]", so the selection
                // is visible at a glance in each row.
                String status = getTrackStatusString(group.isTrackSelected(j));
                String formatSupport = getFormatSupportString(group.getTrackSupport(j));

                // One row per track, for example "    [X] Track: 0, <format>, supported=YES".
                // String.format uses the default locale here, which is why the method carries the
                // DefaultLocale suppression.
                tracksLog.append(String.format(
                        "    %s Track: %d, %s, supported=%s\n",
                        status, j, Format.toLogString(group.getTrackFormat(j)), formatSupport
                ));
            }

            tracksLog.append("  ]\n");
        }

        // At most one metadata block is appended: the metadata of the first selected track, in
        // group order, whose Format carries non-empty metadata.
        boolean metadataPrinted = false;

        // The flag is part of both loop conditions. Once a block is appended, the inner and outer
        // loops both stop, and no further tracks are inspected.
        for (int i = 0; !metadataPrinted && i < trackGroups.size(); i++)
        {
            Tracks.Group group = trackGroups.get(i);

            for (int j = 0; !metadataPrinted && j < group.length; j++)
            {
                if (group.isTrackSelected(j))
                {
                    // Format.metadata can be null, which is why the next check tests for null
                    // before it asks for the length.
                    Metadata metadata = group.getTrackFormat(j).metadata;

                    if (metadata != null && metadata.length() > 0)
                    {
                        tracksLog.append("  Metadata [\n");
                        // getMetadataString is used here instead of printMetadata because the
                        // entries must go into this single message, not into separate log lines.
                        tracksLog.append(getMetadataString(metadata, "    "));
                        tracksLog.append("  ]\n");

                        metadataPrinted = true;
                    }
                }
            }
        }

        // The whole table goes out as one info-level message, so group rows and the metadata block
        // stay together in the log.
        logi(eventTime, "tracksChanged", tracksLog.toString());
    }

    @Override
    public void onTrackSelectionParametersChanged(EventTime eventTime, TrackSelectionParameters trackSelectionParameters)
    {
        // Builds one multi-line debug message that lists the current track selection constraints,
        // one field per line, after a leading newline.
        StringBuilder parameters = new StringBuilder("\n");

        parameters.append("  maxVideoWidth="                 ).append(trackSelectionParameters.maxVideoWidth                ).append("\n");
        parameters.append("  maxVideoHeight="                ).append(trackSelectionParameters.maxVideoHeight               ).append("\n");
        parameters.append("  maxVideoFrameRate="             ).append(trackSelectionParameters.maxVideoFrameRate            ).append("\n");
        parameters.append("  maxVideoBitrate="               ).append(trackSelectionParameters.maxVideoBitrate              ).append("\n");

        parameters.append("  minVideoWidth="                 ).append(trackSelectionParameters.minVideoWidth                ).append("\n");
        parameters.append("  minVideoHeight="                ).append(trackSelectionParameters.minVideoHeight               ).append("\n");
        parameters.append("  minVideoFrameRate="             ).append(trackSelectionParameters.minVideoFrameRate            ).append("\n");
        parameters.append("  minVideoBitrate="               ).append(trackSelectionParameters.minVideoBitrate              ).append("\n");

        parameters.append("  viewportWidth="                 ).append(trackSelectionParameters.viewportWidth                ).append("\n");
        parameters.append("  viewportHeight="                ).append(trackSelectionParameters.viewportHeight               ).append("\n");
        parameters.append("  viewportOrientationMayChange="  ).append(trackSelectionParameters.viewportOrientationMayChange ).append("\n");
        // Each list-valued field is printed between "[" and "]", with one entry per indented line.
        // An empty list produces an opening line followed directly by the closing "  ]".
        parameters.append("  preferredVideoMimeTypes = "     ).append("[\n"                                                 );

        for (String preferredVideoMimeType : trackSelectionParameters.preferredVideoMimeTypes)
            parameters.append("    ").append(preferredVideoMimeType).append("\n");

        parameters.append("  ]\n");

        // Role flags are printed as hexadecimal padded to at least four digits. A value of 5
        // prints as "0x0005", and values above 0xFFFF print with more digits.
        parameters.append("  preferredVideoRoleFlags="       ).append("0x").append(String.format("%04X", trackSelectionParameters.preferredVideoRoleFlags)).append("\n");

        parameters.append("  preferredAudioLanguages = "     ).append("[\n"                                                 );

        for (String preferredAudioLanguage : trackSelectionParameters.preferredAudioLanguages)
            parameters.append("    ").append(preferredAudioLanguage).append("\n");

        parameters.append("  ]\n");

        parameters.append("  preferredAudioRoleFlags="       ).append("0x").append(String.format("%04X", trackSelectionParameters.preferredAudioRoleFlags)).append("\n");
        parameters.append("  maxAudioChannelCount="          ).append(trackSelectionParameters.maxAudioChannelCount         ).append("\n");
        parameters.append("  maxAudioBitrate="               ).append(trackSelectionParameters.maxAudioBitrate              ).append("\n");
        parameters.append("  preferredAudioMimeTypes = "     ).append("[\n"                                                 );

        for (String preferredAudioMimeType : trackSelectionParameters.preferredAudioMimeTypes)
            parameters.append("    ").append(preferredAudioMimeType).append("\n");

        parameters.append("  ]\n");
        parameters.append("  preferredTextLanguages = "      ).append("[\n");

        for (String preferredTextLanguage : trackSelectionParameters.preferredTextLanguages)
            parameters.append("    ").append(preferredTextLanguage).append("\n");

        parameters.append("  ]\n");
        parameters.append("  preferredTextRoleFlags="        ).append("0x").append(String.format("%04X", trackSelectionParameters.preferredTextRoleFlags)).append("\n");
        parameters.append("  ignoredTextSelectionFlags="     ).append("0x").append(String.format("%04X", trackSelectionParameters.ignoredTextSelectionFlags)).append("\n");
        parameters.append("  selectUndeterminedTextLanguage" ).append(trackSelectionParameters.selectUndeterminedTextLanguage ).append("\n");
        parameters.append("  forceLowestBitrate"             ).append(trackSelectionParameters.forceLowestBitrate            ).append("\n");
        parameters.append("  forceHighestSupportedBitrate"   ).append(trackSelectionParameters.forceHighestSupportedBitrate  ).append("\n");
        parameters.append("  disabledTrackTypes = "          ).append("[\n"                                                 );

        // Disabled track types are printed as their raw integer constants; they are not converted
        // with getTrackTypeString.
        for (Integer disabledTrackType : trackSelectionParameters.disabledTrackTypes)
            parameters.append("    ").append(disabledTrackType).append("\n");

        parameters.append("  ]\n");

        // The full parameter dump is logged at debug level under the "trackSelectionParameters:"
        // event name.
        logd(eventTime, "trackSelectionParameters:", parameters.toString());
    }

    @Override
    public void onMediaMetadataChanged(EventTime eventTime, MediaMetadata mediaMetadata)
    {
        // The media metadata block spans many log calls: this opener, one line per field from
        // printMediaMetadata, and the closer. Only the opener and the closer carry the event time.
        logd(eventTime, "mediaMetadata", "[");
        printMediaMetadata(mediaMetadata);
        logd(eventTime, "mediaMetadata", "]");
    }

    @Override
    public void onMetadata(EventTime eventTime, Metadata metadata)
    {
        // The header ends with ", " and no closing bracket. Each metadata entry then follows on
        // its own debug line, and a separate "]" line closes the block.
        logd("metadata [" + getEventTimeString(eventTime) + ", ");
        // The two-space prefix indents each entry under the header.
        printMetadata(metadata, "  ");
        logd("]");
    }

    @Override
    public void onAudioEnabled(EventTime eventTime, DecoderCounters decoderCounters)
    {
        logd(eventTime, "Audio Enabled");
    }

    @Override
    public void onVideoEnabled(EventTime eventTime, DecoderCounters decoderCounters)
    {
        logd(eventTime, "Video Enabled");
    }

    @Override
    public void onSkipSilenceEnabledChanged(EventTime eventTime, boolean skipSilenceEnabled)
    {
        logd(eventTime, "skipSilenceEnabled", Boolean.toString(skipSilenceEnabled));
    }

    @Override
    public void onAudioSinkError(EventTime eventTime, Exception e)
    {
        // getMessage() may return null. String concatenation in getEventString then prints it as
        // "null".
        logw(eventTime, "audioSinkError", e.getMessage());
    }

    @Override
    public void onAudioCodecError(EventTime eventTime, Exception e)
    {
        logw(eventTime, "audioCodecError", e.getMessage());
    }

    /**
     * Left empty, so no log output or timeline entry is produced for this callback.
     */
    @Override
    public void onAudioPositionAdvancing(EventTime eventTime, long playoutStartSystemTimeMs)
    {

    }

    @Override
    public void onVolumeChanged(EventTime eventTime, float volume)
    {
        logi(eventTime, "volume", Float.toString(volume));
    }

    @Override
    public void onDeviceVolumeChanged(EventTime eventTime, int volume, boolean muted)
    {
        // Both the level and the muted flag go into one info line.
        logi(eventTime, "deviceVolume", "volume: " + Float.toString(volume) + ", muted: " + muted);
    }

    @Override
    public void onAudioDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs)
    {
        // Only the decoder name is logged; the two timing arguments are ignored.
        logd(eventTime, "Audio decoder initialized: " + decoderName);
    }

    @Override
    public void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation)
    {
        logd(eventTime, "audioInputFormat", Format.toLogString(format));
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs)
    {
        logd(eventTime, "Video decoder initialized: " + decoderName);
    }

    @Override
    public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation)
    {
        logd(eventTime, "videoInputFormat", Format.toLogString(format));
    }

    @Override
    public void onAudioDisabled(EventTime eventTime, DecoderCounters decoderCounters)
    {
        logd(eventTime, "Audio Disabled");
    }

    @Override
    public void onVideoDisabled(EventTime eventTime, DecoderCounters decoderCounters)
    {
        logd(eventTime, "Video Disabled");
    }

    /**
     * Left empty; changes to the available commands are not reported.
     */
    @Override
    public void onAvailableCommandsChanged(EventTime eventTime, Player.Commands availableCommands)
    {

    }

    @Override
    public void onVideoCodecError(EventTime eventTime, Exception videoCodecError)
    {
        logw(eventTime, "videoCodecError", videoCodecError.getMessage());
    }

    /**
     * All three underrun figures are logged at warn level. The size is in bytes, and the two
     * durations are in milliseconds.
     */
    @Override
    public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs)
    {
        logw(eventTime, "audioTrackUnderrun", "size=" + bufferSize + ", sizeMs=" + bufferSizeMs + ", elapsedSinceLastFeedMs=" + elapsedSinceLastFeedMs);
    }

    @Override
    public void onAudioDecoderReleased(EventTime eventTime, String decoderName)
    {
        logd(eventTime, "audioDecoderReleased", decoderName);
    }

    @Override
    public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs)
    {
        // Reports the drop rate at warn level. For example, 30 frames over 2000 ms gives "30
        // frames in 2.0 seconds (15.0 fps)", because 30 / 2000 × 1000 = 15. This uses the default
        // locale, so the decimal separator follows the device, unlike TIME_FORMAT.
        logw(eventTime, "droppedVideoFrames", String.format(
                Locale.getDefault(), "%d frames in %.1f seconds (%.1f fps)",
                droppedFrames,
                (float) elapsedMs / 1000.0f,
                ((float) droppedFrames / (float)elapsedMs) * 1000
        ));
    }

    @Override
    public void onVideoDecoderReleased(EventTime eventTime, String decoderName)
    {
        logd(eventTime, "videoDecoderReleased", decoderName);
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize)
    {
        logi(eventTime, "videoSizeChanged", "width=" + videoSize.width + ", height=" + videoSize.height);
    }

    @Override
    public void onRenderedFirstFrame(EventTime eventTime, Object output, long renderTimeMs)
    {
        // The guard makes only the first call per listener log the event and add the timeline
        // entry. Later frames, including those after a new media item, are ignored.
        if (!mFirstFrameEventFired)
        {
            logd(eventTime, "renderedFirstFrame", "renderTime=" + getTimeString(renderTimeMs) + ", output=" + output);
            // Records the first frame under the "PLAYBACK" category with no extra payload.
            OTVEventTimeline.addToTimeline("PLAYBACK", "firstframe", null);
            // The flag is set only after both reports, so the timeline entry and the log line are
            // written together or not at all.
            mFirstFrameEventFired = true;
        }
    }

    @Override
    public void onLoadStarted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        // Each load start becomes a timeline entry whose category comes from the load's data type,
        // for example "MANIFEST_DL", with a JSON extra that holds the URI.
        OTVEventTimeline.addToTimeline(getEventType(mediaLoadData), "network_start", buildNetworkEventExtraJson(loadEventInfo, null));
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean wasCanceled)
    {
        // The timeline entry's extra also carries the IOException message. The detailed log line
        // follows, so both records exist for each failed load.
        OTVEventTimeline.addToTimeline(getEventType(mediaLoadData), "network_error", buildNetworkEventExtraJson(loadEventInfo, e));
        // The critical-error description stacks the load info (URI, response headers, bytes
        // loaded), the media load data and the cancel flag on separate lines, with the IOException
        // attached.
        criticalError(
                eventTime, "loadError", "\n" +
                "load event info:" + getLoadEventInfoString(loadEventInfo) + "\n" +
                "media load data:" + getMediaLoadDataString(mediaLoadData) + "\n" +
                "wasCanceled = " + wasCanceled,
                e
        );
    }

    @Override
    public void onLoadCanceled(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        // Cancellations are recorded in the timeline and logged at warn level with the URI and a
        // media load summary; they are not treated as critical errors.
        OTVEventTimeline.addToTimeline(getEventType(mediaLoadData), "network_cancel", buildNetworkEventExtraJson(loadEventInfo, null));
        logw(eventTime, "loadCanceled", "[\n" +
                "  uri='" + loadEventInfo.uri + "'\n" +
                "  " + "mediaLoadData=" + getMediaLoadDataString(mediaLoadData) + "\n" +
                "]"
        );
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        // A completed load gets a "network_complete" timeline entry, categorized the same way as
        // the other load events.
        OTVEventTimeline.addToTimeline(getEventType(mediaLoadData), "network_complete",buildNetworkEventExtraJson(loadEventInfo,null));
        // Loads that take longer than 4000 ms get a " too long" suffix. A 4500 ms load is flagged,
        // while a load of exactly 4000 ms is not.
        if (loadEventInfo.loadDurationMs > 4000) {
            // These lines call OTVLog directly instead of the logi helper, so they carry no
            // event-time prefix, and overriding the protected hooks does not redirect them.
            OTVLog.i("OTVAnalyticsListener",
                    "Load End: " + loadEventInfo.uri +
                            ", load byte: " + loadEventInfo.bytesLoaded +
                            ", Content-Length: " + loadEventInfo.responseHeaders.get("Content-Length") +
                            ", load time: " + loadEventInfo.loadDurationMs + " too long");
        }else {
            OTVLog.i("OTVAnalyticsListener",
                    "Load End: " + loadEventInfo.uri +
                            ", load byte: " + loadEventInfo.bytesLoaded +
                            ", Content-Length: " + loadEventInfo.responseHeaders.get("Content-Length") +
                            ", load time: " + loadEventInfo.loadDurationMs);
        }
    }

    @Override
    public void onSurfaceSizeChanged(EventTime eventTime, int width, int height)
    {
        logi(eventTime, "surfaceSizeChanged", "width=" + width + ", height=" + height);
    }

    @Override
    public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData)
    {
        // Logged at info level, unlike upstream discards, which go to debug.
        logi(eventTime, "downstreamFormatChanged", Format.toLogString(mediaLoadData.trackFormat));
    }

    @Override
    public void onUpstreamDiscarded(EventTime eventTime, MediaLoadData mediaLoadData)
    {
        logd(eventTime, "upstreamDiscarded", Format.toLogString(mediaLoadData.trackFormat));
    }

    @Override
    public void onDrmSessionAcquired(EventTime eventTime, int state)
    {
        // The DRM session state is logged as its raw integer value, without a name mapping.
        logd(eventTime, "drmSessionAcquired", "state=" + state);
    }

    @Override
    public void onDrmSessionManagerError(EventTime eventTime, Exception e)
    {
        // DRM session manager errors are escalated to error level through criticalError, with the
        // exception attached.
        criticalError(eventTime, "drmSessionManagerError", e);
    }

    @Override
    public void onDrmKeysRestored(EventTime eventTime)
    {
        logi(eventTime, "drmKeysRestored");
    }

    @Override
    public void onDrmKeysRemoved(EventTime eventTime)
    {
        logi(eventTime, "drmKeysRemoved");
    }

    @Override
    public void onDrmKeysLoaded(EventTime eventTime)
    {
        logi(eventTime, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionReleased(EventTime eventTime)
    {
        logd(eventTime, "drmSessionReleased");
    }

    @Override
    public void onPlayerReleased(EventTime eventTime)
    {
        logd(eventTime, "playerReleased");
    }

    /**
     * The callbacks from here to the end of the overrides have empty bodies, so these events
     * produce no output.
     */
    @Override
    public void onVideoFrameProcessingOffset(EventTime eventTime, long totalProcessingOffsetUs, int frameCount)
    {

    }

    @Override
    public void onDeviceInfoChanged(EventTime eventTime, DeviceInfo deviceInfo)
    {

    }

    @Override
    public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate)
    {

    }

    @Override
    public void onCues(EventTime eventTime, CueGroup cueGroup)
    {

    }

    /**
     * Four protected hooks with a fixed tag. Every message from this class passes through them
     * except the load-completed lines and the JSON warning, so a subclass can override them to
     * redirect or filter most output.
     */
    protected void logi(String msg)
    {
        OTVLog.i("OTVAnalyticsListener", msg);
    }

    protected void logd(String msg)
    {
        OTVLog.d("OTVAnalyticsListener", msg);
    }

    protected void logw(String msg)
    {
        OTVLog.w("OTVAnalyticsListener", msg);
    }

    /**
     * The throwable is passed through so that OTVLog can record it alongside the message.
     */
    protected void loge(String msg, Throwable tr)
    {
        OTVLog.e("OTVAnalyticsListener", msg, tr);
    }

    /**
     * The private overloads format the event with getEventString and then delegate to the matching
     * protected hook, so overriding a hook also covers these overloads.
     */
    private void logi(EventTime eventTime, String eventName)
    {
        logi(getEventString(eventTime, eventName));
    }

    private void logi(EventTime eventTime, String eventName, String eventDescription)
    {
        logi(getEventString(eventTime, eventName, eventDescription));
    }

    private void logd(EventTime eventTime, String eventName)
    {
        logd(getEventString(eventTime, eventName));
    }

    private void logd(EventTime eventTime, String eventName, String eventDescription)
    {
        logd(getEventString(eventTime, eventName, eventDescription));
    }

    private void logw(EventTime eventTime, String eventName, String eventDescription)
    {
        logw(getEventString(eventTime, eventName, eventDescription));
    }

    private void loge(EventTime eventTime, String eventName, String eventDescription, Throwable throwable)
    {
        loge(getEventString(eventTime, eventName, eventDescription), throwable);
    }

    /**
     * The event name is always "criticalError" and the type goes into the description slot, giving
     * for example "criticalError [sinceStart=..., currentPos=..., window=0, playerFailed]".
     */
    private void criticalError(EventTime eventTime, String type, Exception error)
    {
        loge(eventTime, "criticalError", type, error);
    }

    /**
     * The type and the detail text are joined with a newline, so the detail starts on its own line
     * inside the brackets.
     */
    private void criticalError(EventTime eventTime, String type, String errorDescription, Exception error)
    {
        loge(eventTime, "criticalError", type + "\n" + errorDescription, error);
    }

    /**
     * Writes one debug line per metadata entry, each starting with the given prefix. Zero entries
     * produce no lines.
     */
    private void printMetadata(Metadata metadata, String prefix)
    {
        for (int i = 0; i < metadata.length(); i++)
            logd(prefix + metadata.get(i));
    }

    /**
     * Produces the same entries as printMetadata, but as one string with each entry ending in a
     * newline, so the caller can embed them in a single message. Zero entries give an empty
     * string.
     */
    private String getMetadataString(Metadata metadata, String xPrefix)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < metadata.length(); i++)
        {
            sb.append(xPrefix);
            sb.append(metadata.get(i));
            sb.append("\n");
        }

        return sb.toString();
    }

    /**
     * Each field gets its own debug line with no event time. Unset fields print as "null" through
     * string concatenation.
     */
    private void printMediaMetadata(MediaMetadata mediaMetadata)
    {
        logd("  title: " + mediaMetadata.title);
        logd("  artist: " + mediaMetadata.artist);
        logd("  albumTitle: " + mediaMetadata.albumTitle);
        logd("  albumArtist: " + mediaMetadata.albumArtist);
        logd("  displayTitle: " + mediaMetadata.displayTitle);
        logd("  subtitle: " + mediaMetadata.subtitle);
        logd("  description: " + mediaMetadata.description);
        logd("  userRating: " + mediaMetadata.userRating);
        logd("  overallRating: " + mediaMetadata.overallRating);
        logd("  artworkDataType: " + mediaMetadata.artworkDataType);
        logd("  artworkUri: " + mediaMetadata.artworkUri);
        logd("  trackNumber: " + mediaMetadata.trackNumber);
        logd("  totalTrackCount: " + mediaMetadata.totalTrackCount);
        logd("  folderType: " + mediaMetadata.folderType);
        logd("  isPlayable: " + mediaMetadata.isPlayable);
        logd("  recordingYear: " + mediaMetadata.recordingYear);
        logd("  recordingMonth: " + mediaMetadata.recordingMonth);
        logd("  recordingDay: " + mediaMetadata.recordingDay);
        logd("  releaseYear: " + mediaMetadata.releaseYear);
        logd("  releaseMonth: " + mediaMetadata.releaseMonth);
        logd("  releaseDay: " + mediaMetadata.releaseDay);
        logd("  writer: " + mediaMetadata.writer);
        logd("  composer: " + mediaMetadata.composer);
        logd("  conductor: " + mediaMetadata.conductor);
        logd("  discNumber: " + mediaMetadata.discNumber);
        logd("  totalDiscCount: " + mediaMetadata.totalDiscCount);
        logd("  genre: " + mediaMetadata.genre);
        logd("  compilation: " + mediaMetadata.compilation);
        logd("  station: " + mediaMetadata.station);
    }

    /**
     * Produces "name [time]", where the time part comes from getEventTimeString.
     */
    private String getEventString(EventTime eventTime, String eventName)
    {
        return eventName + " [" + getEventTimeString(eventTime) + "]";
    }

    /**
     * Produces "name [time, description]". The description is appended verbatim, so multi-line
     * descriptions keep their own newlines inside the brackets.
     */
    private String getEventString(EventTime eventTime, String eventName, String eventDescription)
    {
        return eventName + " [" + getEventTimeString(eventTime) + ", " + eventDescription + "]";
    }

    private String getEventTimeString(EventTime eventTime)
    {
        // The window index is always included; the period and ad details are added only when the
        // event is tied to a media period.
        String windowPeriodString = "window=" + eventTime.windowIndex;

        // mediaPeriodId is null for events that are not bound to a specific period, and then the
        // period index cannot be looked up.
        if (eventTime.mediaPeriodId != null)
        {
            // The period index is found by the period's uid within the event's timeline, not taken
            // from a stored index.
            windowPeriodString += ", period=" + eventTime.timeline.getIndexOfPeriod(eventTime.mediaPeriodId.periodUid);

            // Ad positions are added only for ad periods. For example, the second ad of the first
            // group adds "adGroup=0, ad=1".
            if (eventTime.mediaPeriodId.isAd())
            {
                windowPeriodString += ", adGroup=" + eventTime.mediaPeriodId.adGroupIndex;
                windowPeriodString += ", ad=" + eventTime.mediaPeriodId.adIndexInAdGroup;
            }
        }

        // For example, an event 1500 ms after construction at playback position 62000 ms, in
        // window 0 and period 0, gives "sinceStart=1.50, currentPos=62.00, window=0, period=0".
        return "sinceStart=" + getTimeString(eventTime.realtimeMs - startTimeMs) + ", "
                + "currentPos=" + getTimeString(eventTime.currentPlaybackPositionMs) + ", "
                + windowPeriodString;
    }

    private static String getTimeString(long timeMs)
    {
        // C.TIME_UNSET prints as "?". Other values are converted from milliseconds to seconds
        // through float division, so 1234 prints as "1.23".
        return timeMs == C.TIME_UNSET ? "?" : TIME_FORMAT.format((float)timeMs / 1000);
    }

    /**
     * Maps a track type constant to a label. Values at or above C.TRACK_TYPE_CUSTOM_BASE print as
     * "custom (n)", and any other unknown value prints as "?".
     */
    private static String getTrackTypeString(int trackType)
    {
        switch (trackType)
        {
            case C.TRACK_TYPE_NONE: return "none";
            case C.TRACK_TYPE_DEFAULT: return "default";
            case C.TRACK_TYPE_AUDIO: return "audio";
            case C.TRACK_TYPE_VIDEO: return "video";
            case C.TRACK_TYPE_TEXT: return "text";
            case C.TRACK_TYPE_METADATA: return "metadata";
            case C.TRACK_TYPE_CAMERA_MOTION: return "camera motion";
            default:
                if (trackType >= C.TRACK_TYPE_CUSTOM_BASE)
                    return "custom (" + trackType + ")";

                return "?";
        }
    }

    /**
     * Summarizes a MediaLoadData as tab-indented lines. Unmatched data types and selection reasons
     * stay "UNKNOWN", and the media start and end times print as raw millisecond numbers.
     */
    private String getMediaLoadDataString(MediaLoadData mediaLoadData)
    {
        String dataType = "UNKNOWN";

        switch (mediaLoadData.dataType)
        {
            case C.DATA_TYPE_AD:                   dataType = "AD";                   break;
            case C.DATA_TYPE_MEDIA:                dataType = "MEDIA";                break;
            case C.DATA_TYPE_DRM:                  dataType = "DRM";                  break;
            case C.DATA_TYPE_MANIFEST:             dataType = "MANIFEST";             break;
            case C.DATA_TYPE_TIME_SYNCHRONIZATION: dataType = "TIME_SYNCHRONIZATION"; break;
            case C.DATA_TYPE_MEDIA_INITIALIZATION: dataType = "MEDIA_INITIALIZATION"; break;
        }

        String trackType = getTrackTypeString(mediaLoadData.trackType);

        String trackFormat = Format.toLogString(mediaLoadData.trackFormat);

        String trackSelectionReason = "UNKNOWN";

        switch (mediaLoadData.trackSelectionReason)
        {
            case C.SELECTION_REASON_INITIAL:    trackSelectionReason = "INITIAL";      break;
            case C.SELECTION_REASON_MANUAL:     trackSelectionReason = "MANUAL";       break;
            case C.SELECTION_REASON_ADAPTIVE:   trackSelectionReason = "ADAPTIVE";     break;
            case C.SELECTION_REASON_TRICK_PLAY: trackSelectionReason = "TRICK_PLAY";   break;
        }

        String mediaStartTimeMs = String.valueOf(mediaLoadData.mediaStartTimeMs);
        String mediaEndTimeMs   = String.valueOf(mediaLoadData.mediaEndTimeMs);

        return "\n"
                + "\tdataType:         " + dataType            + "\n"
                + "\ttrackType:        " + trackType           + "\n"
                + "\ttrackFormat:      " + trackFormat         + "\n"
                + "\tselectionReason:  " + trackSelectionReason + "\n"
                + "\tmediaStartTimeMs: " + mediaStartTimeMs    + "\n"
                + "\tmediaEndTimeMs:   " + mediaEndTimeMs      ;
    }

    /**
     * Header values are joined by ", ", including after the last one. A header with one value
     * therefore prints as "Content-Type: video/mp4, ". The header loop prints nothing when the map
     * is empty.
     */
    private String getLoadEventInfoString(LoadEventInfo loadEventInfo)
    {
        StringBuilder sb = new StringBuilder();

        sb.append("\n");
        sb.append("\turi:         ").append(loadEventInfo.uri).append("\n");

        sb.append("\tHeaders:");

        for (String key : loadEventInfo.responseHeaders.keySet())
        {
            List<String> valueList = loadEventInfo.responseHeaders.get(key);

            sb.append("\n");
            sb.append("\t  ").append(key).append(": ");

            for (String value : valueList)
                sb.append(value).append(", ");
        }

        sb.append("\n");
        sb.append("\tbytesLoaded: ").append(loadEventInfo.bytesLoaded);

        return sb.toString();
    }

    /**
     * Chooses the timeline category for load events. Media segments and initialization segments
     * both map to "SEGMENT_DL", and ad, time-synchronization and any other data types map to
     * "UNKNOWN".
     */
    private String getEventType(MediaLoadData mediaLoadData)
    {
        switch (mediaLoadData.dataType)
        {
            case C.DATA_TYPE_MEDIA:
            case C.DATA_TYPE_MEDIA_INITIALIZATION:  return "SEGMENT_DL";
            case C.DATA_TYPE_DRM:                   return "DRM_DL";
            case C.DATA_TYPE_MANIFEST:              return "MANIFEST_DL";
            default: return "UNKNOWN";
        }
    }

    /**
     * Builds the JSON extra for network timeline entries. The "error" key is added only when an
     * exception is passed.
     */
    private String buildNetworkEventExtraJson(LoadEventInfo loadEventInfo, Exception e){
        JSONObject extra = new JSONObject();
        try
        {
            // The uri field is put into the JSON object as it is.
            extra.put("url", loadEventInfo.uri);
            if(e!=null)
                extra.put("error", e.getMessage());
        }
        catch (JSONException ex)
        {
            // A failure is only logged. The method still returns whatever was put before the
            // exception, which can be "{}".
            OTVLog.w("OTVAnalyticsListener", "Timeline network event extra could not be built");
        }
        return extra.toString();
    }

    /**
     * Maps discontinuity reason constants to the labels used in positionDiscontinuity lines.
     * Unknown reasons print as "?".
     */
    private static String getDiscontinuityReasonString(int reason)
    {
        switch (reason)
        {
            case Player.DISCONTINUITY_REASON_AUTO_TRANSITION: return "PERIOD_TRANSITION";
            case Player.DISCONTINUITY_REASON_SEEK:            return "SEEK";
            case Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT: return "SEEK_ADJUSTMENT";
            case Player.DISCONTINUITY_REASON_SKIP:            return "AD_INSERTION";
            case Player.DISCONTINUITY_REASON_INTERNAL:        return "INTERNAL";
            case Player.DISCONTINUITY_REASON_REMOVE:          return "REMOVE";
            default:                                          return "?";
        }
    }

    /**
     * Maps format support constants to the "supported=" labels in the track table. Unknown values
     * print as "?".
     */
    private static String getFormatSupportString(int formatSupport)
    {
        switch (formatSupport)
        {
            case C.FORMAT_HANDLED:                  return "YES";
            case C.FORMAT_EXCEEDS_CAPABILITIES:     return "NO_EXCEEDS_CAPABILITIES";
            case C.FORMAT_UNSUPPORTED_DRM:          return "NO_UNSUPPORTED_DRM";
            case C.FORMAT_UNSUPPORTED_SUBTYPE:      return "NO_UNSUPPORTED_TYPE";
            case C.FORMAT_UNSUPPORTED_TYPE:         return "NO";
            default:                                return "?";
        }
    }

    /**
     * Maps a media item transition reason to a label. Unknown values print as "?".
     */
    private static String getMediaItemTransitionReasonString(int reason)
    {
        return switch (reason)
        {
            case Player.MEDIA_ITEM_TRANSITION_REASON_AUTO     -> "AUTO";
            case Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED -> "PLAYLIST_CHANGED";
            case Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT   -> "REPEAT";
            case Player.MEDIA_ITEM_TRANSITION_REASON_SEEK     -> "SEEK";
            default                                                 -> "?";
        };
    }

    /**
     * Maps a play-when-ready change reason to a label. Unknown values print as "?".
     */
    private static String getPlayWhenReadyChangeReasonString(int reason)
    {
        return switch (reason)
        {
            case Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST            -> "USER_REQUEST";
            case Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS        -> "AUDIO_FOCUS_LOSS";
            case Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY    -> "AUDIO_BECOMING_NOISY";
            case Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE                  -> "REMOTE";
            case Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM       -> "END_OF_MEDIA_ITEM";
            default                                                                     -> "?";
        };
    }

    /**
     * Unlike the other label helpers, unmatched suppression reasons fall back to "REASON_UNKNOWN",
     * not "?".
     */
    private static String getPlaybackSuppressionReasonString(int playbackSuppressionReason)
    {
        return switch (playbackSuppressionReason)
        {
            case Player.PLAYBACK_SUPPRESSION_REASON_NONE                   -> "NOT_SUPPRESSED";
            case Player.PLAYBACK_SUPPRESSION_REASON_TRANSIENT_AUDIO_FOCUS_LOSS -> "TRANSIENT_AUDIO_FOCUS_LOSS";
            default                                                                            -> "REASON_UNKNOWN";
        };
    }

    /**
     * Maps a repeat mode constant to "OFF", "ONE" or "ALL". Any other value prints as "?".
     */
    private static String getRepeatModeString(int repeatMode)
    {
        return switch (repeatMode)
        {
            case Player.REPEAT_MODE_OFF  -> "OFF";
            case Player.REPEAT_MODE_ONE  -> "ONE";
            case Player.REPEAT_MODE_ALL  -> "ALL";
            default                         -> "?";
        };
    }

    /**
     * Maps a playback state constant to a label. Unknown values print as "?".
     */
    private static String getStateString(int state)
    {
        return switch (state)
        {
            case Player.STATE_BUFFERING -> "BUFFERING";
            case Player.STATE_ENDED     -> "ENDED";
            case Player.STATE_IDLE      -> "IDLE";
            case Player.STATE_READY     -> "READY";
            default                     -> "?";
        };
    }

    /**
     * Only the playlist-changed and source-update reasons are named; anything else prints as "?".
     */
    private static String getTimelineChangeReasonString(int reason)
    {
        return switch (reason)
        {
            case Player.TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED -> "PLAYLIST_CHANGED";
            case Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE    -> "SOURCE_UPDATE";
            default                                      -> "?";
        };
    }

    /**
     * Produces the selection marker at the start of each track row in onTracksChanged.
     */
    private static String getTrackStatusString(boolean enabled)
    {
        return enabled ? "[X]" : "[ ]";
    }
}

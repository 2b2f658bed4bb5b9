package com.dorsafen.insight.agent;

import android.content.Context;

import com.dorsafen.insight.agent.api.ContentInformation;
import com.dorsafen.insight.agent.api.ContentQuality;
import com.dorsafen.insight.agent.api.UserInfo;
import com.dorsafen.insight.agent.api.enums.ErrorType;
import com.dorsafen.insight.agent.api.enums.MediaType;
import com.dorsafen.insight.agent.api.enums.RequestType;

import java.util.List;
import java.util.Map;

/**
 * The Insight agent as the player integration drives it: initialise starts a session, the player
 * events move its state, and stop ends it. Positions and times are in milliseconds, bitrates in
 * bit/s.
 */
public interface Agent {

    void initialise(Context context, InsightConfig config, UserInfo userInfo);

    void setContentInformation(ContentInformation contentInformation);

    void setOffsetFromLive(Long offsetFromLive);

    void setPosition(long position);

    void addFramedrops(int framedrops);

    void addNetworkEvent(Integer statusCode, String originatingUrl, Map<String, String> httpHeaders, RequestType requestType,
                         MediaType mediaType, Long loadStartedTimeStamp, Long loadCompletedTimeStamp);

    /** Playback runs. */
    void playing();

    /** Playback waits for data. */
    void buffering();

    /** Playback is paused. */
    void pause();

    /** Loading of the content starts. */
    void play();

    /** A seek starts. */
    void seeking();

    /** A seek reached the position. */
    void seekTo(long position);

    /** The session ends. */
    void stop();

    void setBitrate(int bitrate);

    void setAvailableBitrates(List<Integer> bitrates);

    void setContentQuality(ContentQuality contentQuality);

    void addErrorEvent(String code, String message, ErrorType errorType);
}

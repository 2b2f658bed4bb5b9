package com.dorsafen.insight.agent.api;

import java.util.List;

/**
 * Live content of any live type (live, catch-up, start-over, event, recording).
 */
public class LiveContent extends AbstractContent {
    private String channelId;
    private String channelNumber;
    private String channelName;
    private String eventId;
    private String eventName;

    public LiveContent(String channelId, String channelNumber, String channelName, String eventId, String eventName, List<String> genres, List<Integer> bitrates, String uri, Long duration, ContentType type, Integer framesPerSecondNominal) {
        super(type, genres, bitrates, uri, duration, framesPerSecondNominal);
        this.channelId = channelId;
        this.channelNumber = channelNumber;
        this.channelName = channelName;
        this.eventId = eventId;
        this.eventName = eventName;
    }
}

/*
 * Holds the fields shared by VOD and live content. AbstractJsonEntity writes them before the
 * subclass fields, leaves out the null ones, and stores the lists as given.
 */
package com.dorsafen.insight.agent.api;

import java.util.List;

/**
 * What VOD and live content have in common.
 */
public abstract class AbstractContent extends AbstractJsonEntity implements ContentInformation {
    private ContentType type;
    private List<String> genres;
    private List<Integer> bitrates;
    private String uri;
    private Long duration;
    private Integer framesPerSecondNominal;

    protected AbstractContent(ContentType type, List<String> genres, List<Integer> bitrates, String uri, Long duration, Integer framesPerSecondNominal) {
        this.type = type;
        this.genres = genres;
        this.bitrates = bitrates;
        this.uri = uri;
        this.duration = duration;
        this.framesPerSecondNominal = framesPerSecondNominal;
    }
}

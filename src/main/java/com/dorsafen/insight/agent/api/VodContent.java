/*
 * Fixes the content type to VOD and adds an id and name, which are written after the shared
 * fields.
 */
package com.dorsafen.insight.agent.api;

import java.util.List;

public class VodContent extends AbstractContent {
    private String contentId;
    private String contentName;

    public VodContent(String contentId, String contentName, List<String> genres, List<Integer> bitrates, String uri, Long duration, Integer framesPerSecondNominal) {
        super(ContentType.VOD, genres, bitrates, uri, duration, framesPerSecondNominal);
        this.contentId = contentId;
        this.contentName = contentName;
    }
}

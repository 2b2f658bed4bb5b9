/*
 * Names the events this package reports, each constant carrying the camel-case string that getName
 * returns for it.
 */
package com.dorsafen.uk.jado.ExoPlayer;

enum Events {
    SUBTITLE_TRACKS_CHANGED("subtitleTracksChanged"),
    AUDIO_TRACKS_CHANGED("audioTracksChanged"),
    SUBTITLE_TRACK_SELECTED("subtitleTrackSelected"),
    AUDIO_TRACK_SELECTED("audioTrackSelected"),
    URL_CHANGED("urlChanged"),
    NANO_CDN_EVENT("nanoCdnEvent"),
    HTTP_PROCESSING_ERROR("httpProcessingError"),
    PLAYER_NOTIFICATION("playerNotification"),
    THUMBNAIL("thumbnail"),
    ;

    private final String name;

    Events(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

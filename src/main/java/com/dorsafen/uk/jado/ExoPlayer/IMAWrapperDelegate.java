/*
 * Callbacks through which the implementer is told of ad states and asked to pause or resume
 * content, with a resume reason, and to report content position and duration.
 */
package com.dorsafen.uk.jado.ExoPlayer;

import java.util.Map;

public interface IMAWrapperDelegate {

    enum IMAWrapperResumeType {
        INITIAL,
        ON_AD_ERROR,
        ON_AD_COMPLETION
    }

    void pauseAd();
    void adLoaded();
    void advertStarted();
    void adBuffering();
    void resumeContent(IMAWrapperResumeType resumeType);
    void pauseContent();
    void logEvent(Map<String, String>  event);
    long getContentPosition();
    long getContentDuration();

}

package com.dorsafen.uk.jado.keepwatching.state;

import android.view.KeyEvent;

/**
 * The activity's key handling while the keep-watching prompt is hidden or shown.
 */
public interface State {

    /**
     * Returns true when the event should be dispatched.
     */
    boolean handleDispatchEvent(KeyEvent event, boolean slowerKeyPress);

    /**
     * Called on every key, before handleDispatchEvent.
     */
    void handleKeepWatching();
}

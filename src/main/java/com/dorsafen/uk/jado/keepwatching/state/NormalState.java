package com.dorsafen.uk.jado.keepwatching.state;

import android.view.KeyEvent;

import com.dorsafen.uk.jado.MainActivity;

public class NormalState implements State {

    private MainActivity activity;
    public NormalState(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * Returns true for events that should be handled.
     */
    @Override
    public boolean handleDispatchEvent(KeyEvent event, boolean slowerKeyPress) {

        // for device that dont repeat key at correct speed , then the option to slow down the key events
        boolean result = ( event.getRepeatCount() % 8 == 0 );
        // Without slowerKeyPress every event passes. Repeat count 0, the first press, always
        // passes.
        if ( !result && !slowerKeyPress) {
            result = true;
        }

        return result;
    }

    @Override
    public void handleKeepWatching() {
        activity.handleKeepWatching();
    }

    public String toString()
    {
        return "Normal State";
    }


}

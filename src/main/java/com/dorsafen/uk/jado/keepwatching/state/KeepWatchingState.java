/*
 * Holds the activity in a keep-watching state that swallows key events until the centre button is
 * released. That release tells the activity, switches it back to its normal state and lets it
 * handle keep-watching again.
 */
package com.dorsafen.uk.jado.keepwatching.state;

import android.util.Log;
import android.view.KeyEvent;

import com.dorsafen.uk.jado.MainActivity;

public class KeepWatchingState implements State{

    private MainActivity activity;

    public KeepWatchingState(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the release of DPAD_CENTER leaves this state. Every
     * other key is logged and ignored.
     */
    @Override
    public boolean handleDispatchEvent(KeyEvent event, boolean slowerKeyPress) {

        int keyCode = event.getKeyCode();
        Log.d("MainActivity","keyCode: " + keyCode);
        // Requiring ACTION_UP means the down event and repeats of the same press are ignored, so
        // the switch happens once per press.
        if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER  && event.getAction() == KeyEvent.ACTION_UP) {
            Log.d("MainActivity","handleKeyDownEvent DPAD_CENTER_DETECTED");
            activity.sendKeepWatchingEvent(false);
            activity.setState(activity.getNormalState());
            activity.handleKeepWatching();
        }
        // Returns false for every key, including the one that ends this state.
        return false;
    }

    @Override
    public void handleKeepWatching() {
        // EMPTY
    }

    public String toString()
    {
        return "KeepWatching State";
    }
}

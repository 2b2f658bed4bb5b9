/*
 * Maps each download state to the int value stored for it, and back again.
 */
package dorsafen.otv.sdk.offline;

/**
 * State of a download, stored as its int value.
 */
public enum OTVDownloadState {
    STATE_PREPARING(0);

    private final int mValue;

    OTVDownloadState(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Searches every state in turn; an unknown value such as 5 throws IllegalArgumentException
     * rather than returning null.
     */
    public static OTVDownloadState fromValue(int value) {
        for (OTVDownloadState state : values()) {
            if (state.mValue == value) {
                return state;
            }
        }
        throw new IllegalArgumentException("Unknown download state: " + value);
    }
}

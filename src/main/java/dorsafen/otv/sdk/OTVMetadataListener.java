package dorsafen.otv.sdk;

/**
 * Listener for the stream's metadata: the raw MPD of a DASH stream, or the HLS multivariant
 * playlist as text.
 */
public interface OTVMetadataListener {
    void onMetadataChanged(String metadata);
}

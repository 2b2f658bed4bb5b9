package dorsafen.otv.sdk.log;

/**
 * Receives each log line that passes the level filter. This base dispatcher drops the line; a
 * subclass sends it where it is needed.
 */
public class LogDispatcher {
    public void dispatch(String xLog) {
    }
}

package dorsafen.otv.sdk.log;

/**
 * Declares no members, so instances carry no state.
 */
public class LogDispatcher {
}

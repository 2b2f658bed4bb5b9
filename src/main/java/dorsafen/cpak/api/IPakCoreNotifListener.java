package dorsafen.cpak.api;

/**
 *             Listener handed to the Drm agent, session and storage add...Listener
 *             methods. The native core calls it back; its callbacks are defined by
 *             the native library.
 *
 */
public interface IPakCoreNotifListener {
}

package dorsafen.cpak.api;

/**
 *             State of the Drm agent, as returned by PakCoreDrmAgent::getState().
 *             PakCoreDrmAgent.EPakState implements it.
 *
 */
public interface IPakCorePakState {
}

package dorsafen.cpak.api;

/**
 *             Log provider implementation given to PakCoreDebugSettings::setLogProvider().
 *
 */
public interface IPakCoreLogProvider {
}

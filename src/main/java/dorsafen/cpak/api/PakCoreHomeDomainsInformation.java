package dorsafen.cpak.api;

/**
 *             Home Domain(s) Information, as returned by
 *             PakCoreDrmAgent::getHomeDomainsInformation().
 *
 */
public abstract class PakCoreHomeDomainsInformation {
}

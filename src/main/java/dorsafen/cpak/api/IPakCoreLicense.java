package dorsafen.cpak.api;

/**
 *             A prefetched (or local hard coded) license, injected with
 *             PakCoreDrmAgent::importLicenses().
 *
 */
public interface IPakCoreLicense {
}

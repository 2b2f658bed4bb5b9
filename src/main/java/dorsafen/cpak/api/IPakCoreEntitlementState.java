package dorsafen.cpak.api;

/**
 *             State of an entitlement, as returned by PakCoreDrmEntitlement::getState().
 *             PakCoreDrmEntitlement.EEntitlementState implements it.
 *
 */
public interface IPakCoreEntitlementState {
}

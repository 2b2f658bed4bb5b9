/*
 * Declares the abstract contract for an extension that stores, reads, removes and clears string
 * values by string key; each operation may throw.
 */
package dorsafen.cpak.api.securestorage;

import dorsafen.cpak.api.PakCoreExtension;

/**
 * This class defines the secure storage agent.
 */
public abstract class PakCoreSecureStorageAgent extends PakCoreExtension {

	public abstract boolean setItem(String key, String value) throws Exception;

	public abstract String getItem(String key) throws Exception;

	public abstract void removeItem(String key) throws Exception;

	public abstract void clear() throws Exception;
}

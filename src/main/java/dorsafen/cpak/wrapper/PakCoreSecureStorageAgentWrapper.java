/*
 * Binds the secure storage contract to native code: each instance keeps the native handle given at
 * construction, the four storage operations run natively, and finalization releases the native
 * side through releaseJniResource.
 */
package dorsafen.cpak.wrapper;

import dorsafen.cpak.api.securestorage.PakCoreSecureStorageAgent;

class PakCoreSecureStorageAgentWrapper extends PakCoreSecureStorageAgent {
	/** SecureStorage object native reference */
	private long nativeReference;

	/**
	 * PakCoreSecureStorageAgentWrapper constructor.
	 * 
	 * @param nativeRef - PakCoreSecureStorageAgentWrapper object native reference 
	 */
	public PakCoreSecureStorageAgentWrapper(long nativeRef) {
		nativeReference = nativeRef;
	}

	/**
	 * PakCoreSecureStorageAgentWrapper destructor.
	 */
	@Override
	protected void finalize() {
		try {
			// Superclass finalization runs before the native release; a Throwable from either is
			// printed and not rethrown.
			super.finalize();

			releaseJniResource();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getName() {
		// Fixed extension name that does not depend on the native object.
		return "SecureStorageAgent";
	}

	@Override
	public native boolean setItem(String key, String value) throws Exception;

	@Override
	public native String getItem(String key) throws Exception;

	@Override
	public native void removeItem(String key) throws Exception;

	@Override
	public native void clear() throws Exception;

	/**
	 * Release PakCoreSecureStorageAgentWrapper JNI cache.
	 */
	public native void releaseJniResource();
}

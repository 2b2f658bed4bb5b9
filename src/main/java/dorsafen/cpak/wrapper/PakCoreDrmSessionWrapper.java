package dorsafen.cpak.wrapper;

import dorsafen.cpak.api.IPakCoreNotifListener;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;

/**
 * Java face of a native DRM session. getStatus, getAccess and isActive each query native state.
 * Access changes are observed through addAccessChangedListener and stopped with
 * removeAccessChangedListener on the same handler.
 */
class PakCoreDrmSessionWrapper extends PakCoreDrmSession {

	/** DrmSession object native reference */
	private long nativeReference;
		
	/**
	 * PakCoreDrmSession constructor.
	 * 
	 * @param nativeRef - DrmSession object native reference 
	 */
	public PakCoreDrmSessionWrapper(long nativeRef) {

		nativeReference = nativeRef;
	}
		
	/**
	 * PakCoreDrmSession destructor.
	 */
	@Override
	protected void finalize() {

		try {

			// Release happens before the superclass finalizer, so a throw from super.finalize
			// cannot prevent it.
			releaseJniResource();

			super.finalize();
		} catch (Throwable e) {

			// Printed and dropped, because exceptions escaping finalize are ignored.
			e.printStackTrace();
		}
	}
	
	/**
	 * Add Notification callback when the session access changes.
	 *
	 * @param notifHandler
	 */
	@Override
	public native boolean addAccessChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Remove Notification callback when the session access changes.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removeAccessChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Get ScramblingSession status.
	 * 
	 * @return Scrambling session status
	 */
	@Override
	public native PakCoreDrmSession.EDRMSessionStatus getStatus() throws Exception;

	/**
	 * Get ScramblingSession access (say if the access is allowed or not).
	 *
	 * @return access status
	 */
	@Override
	public native PakCoreDrmSession.EDRMAccess getAccess() throws Exception;

	/**
	 * Tells whether the session is active.
	 *
	 * @return <code>true</code> the session allows to access the associated channel or <code>false</code> otherwise.
	 */
	@Override
	public native boolean isActive() throws Exception;

	/**
	 * Get the PakCoreDrmEntitlement related to the current PakCoreDrmSession.
	 *
	 * @return PRM License Information.
	 */
	@Override
	public native PakCoreDrmEntitlement getRelatedDrmEntitlement() throws Exception;

	/**
	 * Get private data associated to the session or null.
	 * 
	 * @return Optional server response (or null)
	 */
	@Override
	public native String getPrivateData() throws Exception;

	/**
	 * Release ScramblingSession JNI cache.
	 */
	public native void releaseJniResource();
}

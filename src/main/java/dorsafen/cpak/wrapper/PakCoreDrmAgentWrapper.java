package dorsafen.cpak.wrapper;

import java.util.Calendar;
import java.util.List;

import dorsafen.cpak.api.IPakCoreCommunicationStatus;
import dorsafen.cpak.api.IPakCoreLicense;
import dorsafen.cpak.api.IPakCoreNotifListener;
import dorsafen.cpak.api.IPakCorePakState;
import dorsafen.cpak.api.PakCoreDrmAgent;
import dorsafen.cpak.api.PakCoreDrmEntitlement;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.cpak.api.PakCoreHomeDomainsInformation;

/**
 * Java face of a native DRM agent; every operation is native. Set up with initialize, or with
 * silentInitialize before it. Each add...Listener returns a boolean, while its matching
 * remove...Listener returns nothing; pass the same handler to both. There are two overloads each
 * of getInitializationPayloadForServer and generateListOfStoredDrmEntitlements: with and without a
 * server id, and all entitlements or one store and filter. generateListofDrmEntitlements is the
 * only method here that declares no checked exception.
 */
class PakCoreDrmAgentWrapper extends PakCoreDrmAgent {

	/** DrmAgent object native reference */
	private long nativeReference;
		
	/**
	 * PakCoreDrmAgent constructor.
	 * 
	 * @param nativeRef - DrmAgent object native reference 
	 */
	public PakCoreDrmAgentWrapper(long nativeRef) {

		// Only stored here and never read again by the Java code; the native methods receive this
		// object and so can reach it.
		nativeReference = nativeRef;
	}
		
	/**
	 * PakCoreDrmAgent destructor.
	 */
	@Override
	protected void finalize() {

		try {
			// The superclass finalizer runs before releaseJniResource, so if it throws, the native
			// cache is not released by this call.
			super.finalize();

			releaseJniResource();
		} catch (Throwable e) {

			// Any Throwable is printed and swallowed, because an exception escaping finalize is
			// ignored by the runtime.
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialize the DRM Agent.
	 *
	 * @param configuration If null defines that configuration is already filled, the content of the buffer otherwise
	 */
	@Override
	public native void initialize(String configuration) throws Exception;

	/**
	 * Initialize the Agent before DRM agent initialization in silent mode.
	 *
	 * @param routePath - Message routing path (optional)
	 * @param serverId - DRM server identifier
	 * @param challenge - Challenge retrieved through the OTT middleware (optional in case of PNP v4)
	 * @param forced - If true, the PNP v5 is forced to OK (optional)
	 */
	@Override
	public native void silentInitialize(String routePath, String serverId, String challenge, boolean forced) throws Exception;

	/**
	 * Get DrmAgent status.
	 *
	 * @return the persistence agent state
	 */
	@Override
	public native IPakCorePakState getState() throws Exception;

	/**
	 * Notification callback when DrmAgent state changes.
	 *
	 * @param notifHandler
	 */
	@Override
	public native boolean addPakStateChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Remove Notification callback when DrmAgent state changes.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removePakStateChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Get the latest communication status (only one request per session).
	 *
	 * @return the last communication status.
	 */
	@Override
	public native IPakCoreCommunicationStatus.EPakCommunicationStatus getLastCommunicationStatus() throws Exception;

	/**
	 * Get the latest HTTP protocol status.
	 *
	 * @return HTTP protocol status or null.
	 */
	@Override
	public native String getLastHttpStatus() throws Exception;

	/**
	 * Get the global Pak error on one line (server raw data or null).
	 *
	 * @return Last upgrade error stored or null.
	 */
	@Override
	public native String getLastGlobalError() throws Exception;

	/**
	 * Get the last device identifier computed or given by the DRM Agent.
	 *
	 * @return Last device identifier provided by the DRM Agent
	 */
	@Override
	public native String getDeviceId() throws Exception;

	/**
	 * Get the last device unique identifier computed or given by the DRM Agent.
	 *
	 * @return Last device unique identifier provided by the DRM Agent
	 */
	@Override
	public native String getDeviceUniqueId() throws Exception;

	/**
	 * Get the server private data (internal use only, can be null), returned by the DRM server.
	 *
	 * @return Last optional server response provided by the DRM server
	 */
	@Override
	public native String getServerPrivateData() throws Exception;

	/**
	 * Get the Pak time (retrieved from DRM server or local Agent time if not already updated by the DRM server).
	 *
	 * @return Secure time
	 */
	@Override
	public native Calendar getSecureTime() throws Exception;

	/**
	 * Generate the payload to prepare a Metas License Prefetching request.
	 *
	 * @param selectedServerId - (optional) Server id of the Pak source of the licenses to prefetch
	 *
	 * @return Request payload data to post to the server.
	 */
	@Override
	public native String getPrefetchLicensesPayloadForServer(String selectedServerId) throws Exception;

	/**
	 * Generate the payload to prepare a a secure persistence key request.
	 *
	 * @return Request payload data to post to the server.
	 */
	@Override
	public native String getInitializationPayloadForServer(String serverId) throws Exception;

	/**
	 * Generate the payload to prepare a a secure persistence key request.
	 *
	 * @return Request payload data to post to the server.
	 */
	@Override
	public native String getInitializationPayloadForServer() throws Exception;

	/**
	 * Generate the list of stored DRM entitlements.
	 *
	 * @param withRights - If WithRights is true, each enumerated license will hold related entitlements information.<br>
	 * 						Set to false to accelerate list generation.
	 *
	 * @return Generated PakCoreDrmEntitlement objects information list of all persisted or not entitlements in DRM Agent storage.
	 *
	 * @see PakCoreDrmEntitlement
	 */
	@Override
	public native List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(boolean withRights) throws Exception;

	/**
	 * Erase the local persistent product data information from the DRM Agent storage.
	 */
	@Override
	public native void eraseStoredEntitlements() throws Exception;

	/**
	 * Overload taking an explicit list of entitlements, for example ones obtained from
	 * generateListOfStoredDrmEntitlements; the no-argument form takes no selection at all.
	 */
	@Override
	public native void eraseStoredEntitlements(List<PakCoreDrmEntitlement> entitlements) throws Exception;

	/**
	 * Generate the list of stored DRM entitlements for the given store and filter.
	 *
	 * @param storeId - Container export unique identifier
	 *
	 * @param filter - Export filter string. If empty fill ex normal behavior without filtering
	 *
	 * @return the entitlements associated to given storeId and selected filter
	 */
	@Override
	public native List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(byte[] storeId, String filter) throws Exception;

	/**
	 * Import licenses.
	 *
	 * @param listOfLicenses The picked list of PakCoreLicense objectives according selection
	 * @param erasePreviousIfExist If false, do nothing if an entitlement already exists for a KeyId or ContentId. Else, erase it before importing it.
	 *
	 * @return True in case of successfully imported licenses, false otherwise.
	 */
	@Override
	public native boolean importLicenses(List<IPakCoreLicense> listOfLicenses, boolean erasePreviousIfExist) throws Exception;

	/**
	 * Remove Notification callback on storage errors.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removeStorageErrorListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Registers a storage-error listener. Unlike removeStorageErrorListener, this returns a
	 * boolean. getLastStorageError gives the latest error without any listener.
	 */
	@Override
	public native boolean addStorageErrorListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Get the last Storage Error (can be null).
	 *
	 * @return Last storage error or null.
	 */
	@Override
	public native PakCoreDrmAgent.EPakStorageError getLastStorageError() throws Exception;

	/**
	 * Launch operator license requesting.
	 *
	 * @param contentId - Content identifier
	 * @param keyId - Key identifier
	 * @param selectedServerId - Server id of the Pak source to use to fetch licenses.
	 * @param forced - Ignore the knowledge of previous security DRM server settings if true.
	 *
	 * @return True if the request was successfully started.<br>
	 *         False otherwise.
	 */
	@Override
	public native boolean prefetchLicenses(String contentId, String keyId, String selectedServerId, boolean forced) throws Exception;

	/**
	 * Get the global License Importation state.
	 *
	 * @return LicenseImportation state.
	 */
	@Override
	public native PakCoreDrmAgent.ELicenseImportationState getLicenseImportationState() throws Exception;

	/**
	 * Get the global License Prefetching state.
	 *
	 * @return LicensePrefetching state.
	 */
	@Override
	public native PakCoreDrmAgent.ELicensePrefetchingState getLicensePrefetchingState() throws Exception;

	/**
	 * Set the user agent to use for the next connections.
	 *
	 * @param userAgent - User agent to use in requests.
	 */
	@Override
	public native void setUserAgent(String userAgent) throws Exception;

	/**
	 * Get a metadata value.
	 *
	 * @param key Name of the metadata
	 *
	 * @return Metadata value coresponding to asked parameter
	 */
	@Override
	public native String getMetadata(String key) throws Exception;

	/**
	 * Get the list of DRM session status.
	 *
	 * @return DRM session status list or null
	 */
	@Override
	public native List<PakCoreDrmSession> getDrmSessions() throws Exception;

	/**
	 * Generate the list of CPAK API PakCoreDrmEntitlement objects defined from the given server data produced response and depending on given filter.
	 *
	 * @param serverData Input Pak server data to parse containing defined licenses
	 * @param filter Entitlement filter
	 * @param generateRights Set RightInformation for each parsed license
	 *
	 * @return the list of parsed PakCoreDrmEntitlement objects
	 */
	@Override
	public native List<PakCoreDrmEntitlement> generateListofDrmEntitlements(byte[] serverData, String filter, boolean generateRights);

	/**
	 * Get DRM agent home domain information.
	 *
	 * @return DRM agent home domain information
	 */
	@Override
	public native PakCoreHomeDomainsInformation getHomeDomainsInformation() throws Exception;

	/**
	 * Notification callback when home domain information changes.
	 *
	 * @param notifHandler
	 */
	@Override
	public native boolean addHomeDomainsChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Remove Notification callback when home domain information changes.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removeHomeDomainsChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Notification callback when DrmAgent CAS sessions change.
	 *
	 * @param notifHandler
	 */
	@Override
	public native boolean addSessionsChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Remove Notification callback when DrmAgent CAS sessions change.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removeSessionsChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Notification callback when DrmAgent license import state change.
	 *
	 * @param notifHandler
	 */
	@Override
	public native boolean addLicenseImportationStateChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Remove Notification callback when DrmAgent license import state change.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removeLicenseImportationStateChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Notification callback when DrmAgent license prefetch state change.
	 *
	 * @param notifHandler
	 */
	@Override
	public native boolean addPrefetchLicensesStateChangedListener(IPakCoreNotifListener notifHandler) throws Exception;

	/**
	 * Remove Notification callback when DrmAgent license prefetch state change.
	 *
	 * @param notifHandler
	 */
	@Override
	public native void removePrefetchLicensesStateChangedListener(IPakCoreNotifListener notifHandler) throws Exception;
	
	/**
	 * Release DrmAgent JNI cache.
	 */
	public native void releaseJniResource();
}

package dorsafen.cpak.api;

import java.util.Calendar;
import java.util.List;

/**
 *             This class is used for persistent data management operations and
 *             for information retrieval operations.
 *
 */
public abstract class PakCoreDrmAgent {

    /**
     * Retrieves PakCore Drm agent state
     * 
     * @throws Exception
     **/
    public abstract IPakCorePakState getState() throws Exception;

    /**
     * Registers a listener to get notified by Drm (or PAK state change).
     * 
     * @throws Exception
     **/
    public abstract boolean addPakStateChangedListener(IPakCoreNotifListener p_listener) throws Exception;

    /**
     * Unregisters a notification listener from Drm state changes
     * 
     * @throws Exception
     **/
    public abstract void removePakStateChangedListener(IPakCoreNotifListener p_listener) throws Exception;

    /**
     * Get device identifier
     * 
     * @throws Exception
     **/
    public abstract String getDeviceId() throws Exception;

    /**
     * Get device unique identifier
     * 
     * @throws Exception
     **/
    public abstract String getDeviceUniqueId() throws Exception;

    /**
     * Initialize Drm through a communication to remote server.
     * 
     * @throws Exception
     **/
    public abstract void initialize(String p_url) throws Exception;

    /**
     * Initialize Drm through a communication to remote server, not synchronized.
     * 
     * @throws Exception
     **/
    public void silentInitialize(String p_url, String p_sepp, String p_payload) throws Exception {
        // Sets p_synchronized to false, so this form takes the asynchronous path described on the
        // four-argument overload. Subclasses implement only that overload, and this one just fixes
        // the flag.
        silentInitialize(p_url, p_sepp, p_payload, false);
    }

    /**
     * Initialize Drm through a asynchronous or a synchronous communication to
     * remote server.
     * 
     * @throws Exception
     **/
    public abstract void silentInitialize(String p_url, String p_sepp, String p_payload, boolean p_synchronized)
            throws Exception;

    /**
     * Get A string payload that can be used for the communication with StorageSEPP
	 *  
     */
	public abstract String getInitializationPayloadForServer() throws Exception;

    /**
     * Get A string payload that can be used for the communication with
     * StorageSEPP. It contains a credential blob dedicated to the specified
     * parameter name.
     * **/
    public abstract String getInitializationPayloadForServer(String p_storageSEPPname) throws Exception;

    /**
     * Get The private data extracted from the server response in the last
     * server communication.
     * 
     * @throws Exception
     **/
    public abstract String getServerPrivateData() throws Exception;

    /**
     * Get the last communication status. Returns the Status of the last server
     * communication.
     * 
     * @see IPakCoreCommunicationStatus
     * @throws Exception
     **/
    public abstract IPakCoreCommunicationStatus.EPakCommunicationStatus getLastCommunicationStatus() throws Exception;

    /**
     * Get the last http code. Returns the HTTP code returned by the server in
     * response to last server communication.
     * 
     * @throws Exception
     **/
    public abstract String getLastHttpStatus() throws Exception;

    /**
     * Get the last global error.
     * 
     * @throws Exception
     **/
    public abstract String getLastGlobalError() throws Exception;

    /**
     * Get A layout and metadata payload in the given format.
     * 
     * @throws Exception
     **/
    public abstract String getMetadata(String p_format) throws Exception;

    /**
     * Register state listener for Home Domain credentials state changes
     * 
     * @see PakCoreHomeDomainsInformation
     **/
    public abstract boolean addHomeDomainsChangedListener(IPakCoreNotifListener p_listener) throws Exception;

    /**
     * Unregister state listener for Home Domain credentials state changes
     * 
     * @see PakCoreHomeDomainsInformation
     **/
    public abstract void removeHomeDomainsChangedListener(IPakCoreNotifListener p_listener) throws Exception;

    /**
     * Register state listener for Drm session changes
     * 
     * @see PakCoreDrmSession
     **/
    public abstract boolean addSessionsChangedListener(IPakCoreNotifListener p_listener) throws Exception;

    /**
     * Unregister state listener for Drm session changes
     * 
     * @see PakCoreDrmSession
     **/
    public abstract void removeSessionsChangedListener(IPakCoreNotifListener p_listener) throws Exception;

    /**
     * Retrieves all available sessions
     * 
     * @throws Exception
     **/
    public abstract List<PakCoreDrmSession> getDrmSessions() throws Exception;

    /**
     * Retrieves Secure Time
     * 
     * @throws Exception
     **/
    public abstract Calendar getSecureTime() throws Exception;

    /**
     * Generate the list of stored entitlements.
     * 
     * @param p_onlyPersisted only persisted entitlements
     * @return list of available PakCoreDrmEntitlement
     * @throws Exception
     **/
    public abstract List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(boolean p_onlyPersisted)
            throws Exception;

    /**
     * Generate the list of available entitlements for given content reference and
     * key identifier.
     * 
     * @param p_contentId
     * @param p_keyId
     * @return list of available PakCoreDrmEntitlement
     * @throws Exception
     **/
    public abstract List<PakCoreDrmEntitlement> generateListOfStoredDrmEntitlements(byte[] p_contentId, String p_keyId)
            throws Exception;

    /**
     * Erase all stored Entitlements.
     * 
     * @throws Exception
     **/
    public abstract void eraseStoredEntitlements() throws Exception;

    /**
     * Erase the given stored Entitlements
     * 
     * @throws Exception
     **/
    public abstract void eraseStoredEntitlements(List<PakCoreDrmEntitlement> p_entitlements) throws Exception;

    /**
     * Get HomeDomain(s) Information
     * 
     * @throws Exception
     **/
    public abstract PakCoreHomeDomainsInformation getHomeDomainsInformation() throws Exception;

    /**
     * Generate the list of available entitlements for given content reference and
     * key identifier.
     * 
     * @param p_contentId
     * @param p_keyId
     * @param p_isPersisted
     * @return list of available PakCoreDrmEntitlement
     **/
    public abstract List<PakCoreDrmEntitlement> generateListofDrmEntitlements(byte[] p_contentId, String p_keyId,
            boolean p_isPersisted);

    /**
     * Inject prefetched (or local hard coded) licenses.
     * 
     * @throws Exception
     **/
    public boolean importLicenses(List<IPakCoreLicense> p_license) throws Exception {
        // Sets p_onlyvalidatePersist to false. Subclasses implement only the two-argument form, so
        // both entry points share its behavior and its result.
        return importLicenses(p_license, false);
    }

    /**
     * Inject prefetched (or local hard coded) licenses.
     * 
     * @throws Exception
     **/
    public abstract boolean importLicenses(List<IPakCoreLicense> p_license, boolean p_onlyvalidatePersist)
            throws Exception;

    /**
     * Register to get the License importation State changes
     * 
     * @throws Exception
     */
    public abstract boolean addLicenseImportationStateChangedListener(IPakCoreNotifListener p_notifListener)
            throws Exception;

    /**
     * Unregister to get the License importation State changes
     * 
     * @throws Exception
     */
    public abstract void removeLicenseImportationStateChangedListener(IPakCoreNotifListener p_notifListener)
            throws Exception;

    /**
     * Register the Prefetch Licenses state Changes
     * 
     * @throws Exception
     */
    public abstract boolean addPrefetchLicensesStateChangedListener(IPakCoreNotifListener p_notifListener)
            throws Exception;

    /**
     * Unregister the Prefetch Licenses state Changes
     * 
     * @throws Exception
     */
    public abstract void removePrefetchLicensesStateChangedListener(IPakCoreNotifListener p_notifListener)
            throws Exception;

    /**
     * Returns the state of the previous imported licenses
     */
    public abstract ELicenseImportationState getLicenseImportationState() throws Exception;

    /**
     * Returns the prefetch Licenses state
     */
    public abstract ELicensePrefetchingState getLicensePrefetchingState() throws Exception;

    /**
     * Add a listener to notify in case of store error.
     * 
     * @param p_listener listener to be notified
     * @throws Exception
     **/
    public abstract boolean addStorageErrorListener(IPakCoreNotifListener p_listener)
            throws Exception;

    /**
     * Remove a listener not to be notified anymore in case of store error.
     * 
     * @param p_listener listener to be removed
     * @throws Exception
     **/
    public abstract void removeStorageErrorListener(IPakCoreNotifListener p_listener)
            throws Exception;

    /**
     * returns last entitlement storage error
     * 
     * @see PakCoreDrmAgent.EPakStorageError
     **/
    public abstract PakCoreDrmAgent.EPakStorageError getLastStorageError() throws Exception;

    /**
     * Asks server to prefetch licenses for the given content, with empty user
     * data and without forcing.
     * 
     * @throws Exception
     **/
    public boolean prefetchLicenses(String p_contentId, String p_keyId) throws Exception {
        // Passes an empty string, not null, as user data, and false for p_force. The four-argument
        // form is the one subclasses implement, so its rules apply here too.
        return prefetchLicenses(p_contentId, p_keyId, "", false);
    }

    /**
     * Asks server to force server communication to prefetch licenses. This method
     * tells the server to push necessary licenses in order to consume asset
     * identified by its content reference given as parameter.
     * 
     * @throws Exception
     **/
    public abstract boolean prefetchLicenses(String p_contentId, String p_keyId, String p_userData, boolean p_force)
            throws Exception;

    /**
     * Asks server to prefetch licenses for the given content, without forcing.
     * 
     * @throws Exception
     **/
    public boolean prefetchLicenses(String p_contentId, String p_keyId, String p_userData) throws Exception {
        // Behaves like the two-argument form but keeps the caller's user data. p_force still
        // defaults to false.
        return prefetchLicenses(p_contentId, p_keyId, p_userData, false);
    }

    /**
     * Builds a payload to prefetch licenses for the given content
     **/
    public abstract String getPrefetchLicensesPayloadForServer(String p_contentId) throws Exception;

    /**
     * Give client's user agent to be a part of server communications.
     **/
    public abstract void setUserAgent(String p_userAgent) throws Exception;

    /**
     * Enum EPakState
     **/
    public enum EPakState implements IPakCorePakState {
        /**
         * getState is declared to return IPakCorePakState, which this enum implements. A returned
         * state need not be one of these constants, so check its type before switching on it.
         */
        READY,

        INITIALIZING,

        /**
         * Connection required.
         */
        ERROR_CONNECTION_REQUIRED,

        /**
         * Fatal error.
         */
        FATAL_ERROR,

        /**
         * Fatal operator error.
         */
        FATAL_ERROR_OPERATOR,

        /**
         * Application doesn't have permission to write external storage (Android Only)
         */
        FATAL_ERROR_STORAGE_PERMISSION,

        /**
         * Application doesn't have permission to read device's phone state (Android
         * Only)
         */
        FATAL_ERROR_PHONE_STATE_PERMISSION;
    }

    /**
     * Enum EPakStorageError.
     **/
    public enum EPakStorageError {
        /**
         * Indicates no storage error
         */
        NO_ERROR,

        /**
         * Not enough disk space to procress operation or Database full.
         */
        DATABASE_OR_DISK_FULL,

        /**
         * PAK storage not writeable.
         */
        NOT_ALLOWED,

        /**
         * Database error.
         */
        DB_ERROR;
    }

    /**
     * Enum ELicenseImportationState Represents the State of the previously imported
     * licenses.
     */
    public enum ELicenseImportationState {
        /** Represents the Unstarted state of License importation */
        UNSTARTED,

        /**
         * Represents the InProgress state of License importation during previously
         * performed
         * importLicenses() method.
         */
        IN_PROGRESS,

        /**
         * Represents the done state of License importation during previously performed
         * importLicenses() method.
         */
        DONE
    }

    /**
     * Enum ELicensePrefetchingState
     **/
    public enum ELicensePrefetchingState {
        /**
         * License Prefetching State value
         */
        UNSTARTED,
        /**
         * License Prefetching State value
         */
        IN_PROGRESS,
        /**
         * License Prefetching State value
         */
        DONE,
        /**
         * License Prefetching State value
         */
        ERROR_COMMUNICATION_FAILED;
    }

}

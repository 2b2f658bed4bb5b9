package dorsafen.cpak.api;

/**
 *             This class represents a Drm session.
 *
 */
public abstract class PakCoreDrmSession {

    /**
     * Get the session status
     * 
     * @throws Exception
     **/
    public abstract EDRMSessionStatus getStatus() throws Exception;

    /**
     * Determine if the session is active or not.
     * 
     * @throws Exception
     **/
    public abstract boolean isActive() throws Exception;

    /**
     * Retrieve Session Private Data
     * 
     * @throws Exception
     **/
    public abstract String getPrivateData() throws Exception;

    /**
     * Register a listener to be notifies in case of access right change for this
     * session.
     * 
     * @param p_listener listener to notify
     * @throws Exception
     **/
    public abstract boolean addAccessChangedListener(IPakCoreNotifListener p_listener)
            throws Exception;

    /**
     * Unregister listener as notified for this session.
     * 
     * @param p_listener listener to remove
     * @throws Exception
     **/
    public abstract void removeAccessChangedListener(IPakCoreNotifListener p_listener)
            throws Exception;

    /**
     * Get access granted
     * 
     * @throws Exception
     **/
    public abstract EDRMAccess getAccess() throws Exception;

    /**
     * Get the related Drm entitlement
     * 
     * @throws Exception
     **/
    public abstract PakCoreDrmEntitlement getRelatedDrmEntitlement() throws Exception;

    /**
     * Enum EDRMSessionStatus
     **/
    public enum EDRMSessionStatus {
        /**
         * Status when waiting for an available entitlement
         */
        WAITING_FOR_ENTITLEMENT,

        /**
         * Status when waiting for an available entitlement home domain
         */
        WAITING_FOR_HOME_DOMAIN_ENTITLEMENT,

        /**
         * Status when requesting new license
         */
        RETRIEVING_LICENSE,

        /**
         * Status when session is opened
         */
        OPENED,

        /**
         * Status when session failed
         */
        FAILED,

        /**
         * Status when session is not allowed
         */
        FAILED_NOT_ALLOWED;
    }

    /**
     * Enum EDRMAccess
     **/
    public enum EDRMAccess {

        /**
         * Access session granted
         */
        GRANTED,

        /**
         * Access session denied
         */
        DENIED,

        /**
         * Access session denied, entitlement expired.
         */
        DENIED_EXPIRED,

        /**
         * Access session denied, invalid entitlement.
         */
        DENIED_INVALID_ENTITLEMENT,

        /**
         * Access session denied while retrieving license.
         */
        DENIED_RETRIEVING_LICENSE,
        /**
         * Entitlement's home domain credentials are not available.
         */
        DENIED_HOME_DOMAIN_MISSING;
    }

}

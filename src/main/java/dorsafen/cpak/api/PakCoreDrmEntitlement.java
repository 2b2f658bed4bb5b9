package dorsafen.cpak.api;

import java.util.Calendar;

/**
 *             This class represents a Drm Entitlement.
 *             it is defined by a content reference, an entitlement state and
 *             Key ID.
 * 
 *             Applications call requestLicense() method to request a
 *             new license.
 *
 */
public abstract class PakCoreDrmEntitlement {

    /**
     * Generate associated PRM Syntax
     *
     * @return a PRM syntax string
     * @throws Exception
     **/
    public abstract String generatePrmSyntax() throws Exception;

    /**
     * Get Entitlement state
     * 
     * @throws Exception
     **/
    public abstract IPakCoreEntitlementState getState() throws Exception;

    /**
     * Get the related content reference of this entitlement.
     *
     * @return a string containing the content reference of entitlement
     **/
    public abstract String getContentId() throws Exception;

    /**
     * Get the related content name of this entitlement.
     *
     * @return a string
     **/
    public abstract String getContentName() throws Exception;

    /**
     * Returns payload dedicated to entitlement creation
     *
     * @return a string
     **/
    public abstract String getEntitlementPayloadForServer() throws Exception;

    /**
     * Returns payload dedicated to entitlement creation
     *
     * @return a string
     **/
    public abstract String getEntitlementPayloadForServer(String domainName) throws Exception;

    /**
     * Get the related key identifier of this entitlement.
     * 
     * @throws Exception
     **/
    public abstract String getKeyId() throws Exception;

    /**
     * Returns true when the entitlement has been persisted.
     * 
     * @throws Exception
     **/
    public abstract boolean isPersisted() throws Exception;

    /**
     * Entitlement specific metadata
     * 
     * @throws Exception
     **/
    public abstract String getSpecificMetadata() throws Exception;

    /**
     * Entitlement Creation Date
     * 
     * @throws Exception
     **/
    public abstract Calendar getCreationDate() throws Exception;

    /**
     * Entitlement Expiration Date
     * 
     * @throws Exception
     **/
    public abstract Calendar getExpirationDate() throws Exception;

    /**
     * First or Initial Entitlement visualisation Date
     * 
     * @throws Exception
     **/
    public abstract Calendar getFirstVisualizationDate() throws Exception;

    /**
     * Returns the viewing window duration.
     * 
     * @throws Exception
     **/
    public abstract int getViewingWindowDuration() throws Exception;

    /**
     * Returns true if the viewing window duration is relative to the first
     * visualization.
     * 
     * @throws Exception
     **/
    public abstract boolean isViewingWindowRelative() throws Exception;

    /**
     * Return Entitlement private data
     * 
     * @throws Exception
     **/
    public abstract String getServerPrivateData() throws Exception;

    /**
     * Returns the related home domain key index of this entitlement.
     * 
     * @throws Exception
     **/
    public abstract int getRelatedHomeDomainKeyIndex() throws Exception;

    /**
     * Returns the home domain name of related entitlement.
     * 
     * @throws Exception
     **/
    public abstract String getRelatedHomeDomainName() throws Exception;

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
     * Returns entitlements usage rules
     * 
     * @throws Exception
     **/
    public abstract String getStandardUsageRules() throws Exception;

    /**
     * Returns operator's entitlements usage rules
     * 
     * @throws Exception
     **/
    public abstract String getOperatorUsageRules() throws Exception;

    /**
     * Attempts to download, then decrypt and parse a previously generated license,
     * without blocking caller.
     * 
     * After this call, caller might register to this entitlement state changes, to
     * be notified once the licenses got.
     * 
     * @throws Exception
     **/
    public abstract boolean requestLicense(String p_contentId, String p_keyId, String p_userData) throws Exception;

    /**
     * Requests a license with empty user data.
     * 
     * @throws Exception
     **/
    public boolean requestLicense(String p_contentId, String p_keyId) throws Exception {
        // Passes an empty string, not null, as user data. Subclasses implement only the
        // three-argument form, so this overload follows its behavior. Per that form's comment, the
        // call returns without waiting for the license, and the outcome comes through this
        // entitlement's state changes.
        return requestLicense(p_contentId, p_keyId, "");
    }

    /**
     * Set Entitlement
     * 
     * @param p_name  key
     * @param p_value value
     * @throws Exception
     **/
    public abstract void setEntitlement(String p_name, String p_value) throws Exception;

    /**
     * Enum EEntitlementState
     **/
    public enum EEntitlementState implements IPakCoreEntitlementState {

        /**
         * No entitlement.
         */
        MISSING,

        /**
         * Entitlement is valid and can grant access to related DRM sessions.
         */
        USABLE,

        /**
         * Entitlement has been retrieved but is unreadable.
         */
        UNREADABLE,

        /**
         * Entitlement has been retrieved but is expired and can't grant access.
         */
        EXPIRED,

        /**
         * Entitlement's home domain credentials are not available.
         */
        HOME_DOMAIN_MISSING;
    }

}

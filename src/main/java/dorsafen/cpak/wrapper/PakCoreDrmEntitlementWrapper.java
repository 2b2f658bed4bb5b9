package dorsafen.cpak.wrapper;

import java.util.Calendar;

import dorsafen.cpak.api.IPakCoreCommunicationStatus;
import dorsafen.cpak.api.IPakCoreEntitlementState;
import dorsafen.cpak.api.PakCoreDrmEntitlement;

/**
 * Java face of a native entitlement; every getter reads through native code on each call rather
 * than caching in Java. Both getEntitlementPayloadForServer overloads build a request payload, one
 * for a given server id. getRelatedHomeDomainName returns an empty string when no name was found.
 */
class PakCoreDrmEntitlementWrapper extends PakCoreDrmEntitlement {

	/** DrmEntitlement object native reference */
	private long nativeReference;
		
	/**
	 * PakCoreDrmEntitlement constructor.
	 * 
	 * @param nativeRef - DrmEntitlement object native reference 
	 */
	public PakCoreDrmEntitlementWrapper(long nativeRef) {

		// Only stored here and never read again by the Java code; the native methods receive this
		// object and so can reach it.
		nativeReference = nativeRef;
	}

	/**
	 * PakCoreDrmEntitlement destructor.
	 */
	@Override
	protected void finalize() {

		try {

			// The native cache is released before the superclass finalizer, so a throw from
			// super.finalize cannot skip it. A throw from releaseJniResource skips super.finalize.
			releaseJniResource();
			
			super.finalize();
		} catch (Throwable e) {

			// Printed and swallowed, because the runtime ignores exceptions escaping finalize.
			e.printStackTrace();
		}
	}
	
	/**
	 * Return the current state of the entitlement regarding storage & rights
	 *
	 * @return State of the entitlement
	 */
	@Override
	public native IPakCoreEntitlementState getState() throws Exception;

	/**
	 * Return true if the entitlement is persisted or not
	 */
	@Override
	public native boolean isPersisted() throws Exception;

	/**
	 * Return KeyId (support for PNP v4 or v5)
	 *
	 * @return The KeyId corresponding to the entitlement.
	 */
	@Override
	public native String getKeyId() throws Exception;
	
	/**
	 * Return ContentId generated from PNP v4 or v5 (support for PNP v4 or v5)
	 *
	 * @return ContentId corresponding to the entitlement, in hexadecimal format.
	 */
	@Override
	public native String getContentId() throws Exception;

	/**
	 * Return the content name of the entitlement.
	 *
	 * @return content name
	 */
	@Override
	public native String getContentName() throws Exception;

	/**
	 * Request and store the license of this entitlement.
	 */
	@Override
	public native boolean requestLicense(String selectedServerId, String dbContentName, String productUrl) throws Exception;

	/**
	 * Return the metadata and rights informations
	 *
	 * @return the anonymous agent metadata
	 */
	@Override
	public native String getSpecificMetadata() throws Exception;

	/**
	 * Get the creation date.
	 * 
	 * @return Entitlement creation date
	 */
	@Override
	public native Calendar getCreationDate() throws Exception;

	/**
	 * Get the entitlement expiry date.
	 *
	 * @return Entitlement expiry date
	 */
	@Override
	public native Calendar getExpirationDate() throws Exception;

	/**
	 * Get the first visualization start date of the entitlement.
	 *
	 * @return Entitlement first visualization start date
	 */
	@Override
	public native Calendar getFirstVisualizationDate() throws Exception;

	/**
	 * Return the standard usage rules.
	 *
	 * @return The standard IPR usage rules of the entitlement.
	 */
	@Override
	public native String getStandardUsageRules() throws Exception;

	/**
	 * Return the operator usage rules.
	 * 
	 * @return The operator IPR usage rules of the entitlement.
	 */
	@Override
	public native String getOperatorUsageRules() throws Exception;

	/**
	 * Retrieves the HD information the entitlement is linked to.
	 *
	 * @return The HD name linked to the entitlement. Else void string if no HD name was retrieved in the entitlement.
	 */
	@Override
	public native String getRelatedHomeDomainName() throws Exception;

	/**
	 * Retrieves the index of the domain key the entitlement has been enciphered with.
	 *
	 * @return The domain key index value that has been retrieved for the entitlement.
	 */
	@Override
	public native int getRelatedHomeDomainKeyIndex() throws Exception;

	/**
	 * Get the server private data (internal use only, can be null).
	 *
	 * @return Last optional server response (can be null)
	 */
	@Override
	public native String getServerPrivateData() throws Exception;

	/**
	 * Generate the payload to prepare a a retrieve entitlement request.
	 *
	 * @return Request payload data to post to the server.
	 */
	@Override
	public native String getEntitlementPayloadForServer(String serverId) throws Exception;
	
	/**
	 * Generate the payload to prepare a a retrieve entitlement request.
	 *
	 * @return Request payload data to post to the server.
	 */
	@Override
	public native String getEntitlementPayloadForServer() throws Exception;

	/**
	 * Retrieves the maximum viewing window duration.
	 *
	 * @return The maximum viewing window duration
	 */
	@Override
	public native int getViewingWindowDuration() throws Exception;

	/**
	 * Retrieves the relative/absolute status of the viewing window if it exists.
	 *
	 * @return If the viewing window duration is defined, <code>true</code> if it is relative or <code>false</code> if it is absolute.<br>false otherwise.
	 */
	@Override
	public native boolean isViewingWindowRelative() throws Exception;

	/**
	 * Get the latest communication state returned by the DRM Server (only one request per session).
	 *
	 * @return The last communication status.
	 */
	@Override
	public native IPakCoreCommunicationStatus.EPakCommunicationStatus getLastCommunicationStatus() throws Exception;

	/**
	 * Get the latest HTTP protocol status (only one request per session).
	 *
	 * @return HTTP protocol status or null.
	 */
	@Override
	public native String getLastHttpStatus() throws Exception;

	/**
	 * Sets the entitlement from an XML payload plus a metadata string; the Java side passes both
	 * straight to native code.
	 */
	@Override
	public native void setEntitlement(String xmlPayload, String metaDatas) throws Exception;

	/**
	 * Generate the prm syntax to prepare a metas licence server request.
	 *
	 * @return The prm data for the requested metadata
	 */
	@Override
	public native String generatePrmSyntax() throws Exception;

	/**
	 * Release DrmEntitlement JNI cache.
	 */
	public native void releaseJniResource();
}

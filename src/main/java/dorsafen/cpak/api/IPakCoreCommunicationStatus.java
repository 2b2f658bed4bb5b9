package dorsafen.cpak.api;

/**
 *             Status of the last server communication of the Drm agent or of an
 *             entitlement.
 *
 */
public interface IPakCoreCommunicationStatus {

    /**
     * Enum EPakCommunicationStatus, returned by getLastCommunicationStatus(); its
     * values come from the native core.
     **/
    enum EPakCommunicationStatus {
    }
}

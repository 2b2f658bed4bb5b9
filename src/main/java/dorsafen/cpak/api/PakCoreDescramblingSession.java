package dorsafen.cpak.api;

import java.util.EnumSet;

/**
 *             Class PakCoreDescramblingSession
 *             This class represents a classic Descrambling session.
 * 
 *             Scrambled buffers are input via
 *             PakCoreDescramblingSession::enqueueScrambledBuffer() ; following
 *             that input, application retrieves associated clear buffers via
 *             the method PakCoreDescramblingSession::dequeueClearBuffer().
 *
 */
public abstract class PakCoreDescramblingSession {

    /**
     * Flush buffers
     * 
     * @throws Exception
     **/
    public abstract void flushBuffers() throws Exception;

    /**
     * Dequeue a descrambled buffer
     * 
     * @return array of bytes on a decrypted buffer
     **/
    public abstract byte[] dequeueClearBuffer() throws Exception;

    /**
     * Enqueue a scrambled buffer
     * 
     * @throws Exception
     **/
    public abstract boolean enqueueScrambledBuffer(byte[] p_buffer, byte[] p_clearBuffer) throws Exception;

    /**
     * Enqueue a scrambled buffer
     * 
     * @param p_buffer buffer to decrypt
     * @param p_scama  scrambling control algorithm mode
     * @throws Exception
     **/
    public abstract boolean enqueueScrambledBuffer(byte[] p_buffer, EScramblingControl p_scama) throws Exception;

    /**
     * Return the descrambling session type ie : NONE/NATIVE/DORSAFEN
     * 
     * @return the descrambling session type
     * @throws Exception
     */
    public abstract EnumSet<EDescramblingSessionType> getDescramblingSessionType() throws Exception;

    /**
     * Return the related drm session.
     * 
     * @return the related drm session
     * @throws Exception
     */
    public abstract PakCoreDrmSession getDrmSession() throws Exception;

    /**
     * Returns the DRM content EMI.
     * 
     * @return an integer
     */
    public abstract int getDrmContentEMI() throws Exception;

    /**
     * update signalization
     * 
     * @throws Exception
     **/
    public abstract boolean updateSignalization(byte[] p_buffer) throws Exception;

    /**
     * update content key id
     * 
     * @throws Exception
     **/
    public abstract boolean updateKeyId(PakCoreUniversalUniqueID p_keyID) throws Exception;

    /**
     * Terminate Descrambling Session
     * 
     * @throws Exception
     **/
    public abstract void terminateDescramblingSession() throws Exception;

    /**
     * Starts a progressive buffering session
     *
     * @param psshBuffer pssh buffer
     * @return PakCoreProgressiveBufferingDscSession object
     * @throws Exception
     */
    public abstract PakCoreProgressiveBufferingDscSession startProgressiveBufferingSession(byte[] psshBuffer)
            throws Exception;

    /**
     * Get the the decryption key.
	 * 
     */
	public abstract byte [] getDescramblingKey() throws Exception;

    /**
     * Enum EDescramblingSessionType
     **/
    public enum EDescramblingSessionType {
        /**
         * getDescramblingSessionType returns an EnumSet of these, so a session can report several
         * types at once or an empty set. Test with contains() rather than equality against one
         * constant. EnumSet iterates in declaration order, so reordering these also changes that
         * order and ordinal().
         */
        NONE,
        NATIVE,
        DORSAFEN;
    }

    /**
     * Enum EScramblingControl :
     * UNSCRAMBLED, USE_EVEN, USE_ODD
     **/
    public enum EScramblingControl {
        /**
         * Unscrambled packet
         */
        UNSCRAMBLED,
        /**
         * Use even control word
         */
        USE_EVEN,
        /**
         * Use odd control word
         */
        USE_ODD;
    }

}

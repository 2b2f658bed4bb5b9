package dorsafen.cpak.wrapper;

import java.util.EnumSet;

import dorsafen.cpak.api.PakCoreDescramblingSession;
import dorsafen.cpak.api.PakCoreDrmSession;
import dorsafen.cpak.api.PakCoreProgressiveBufferingDscSession;
import dorsafen.cpak.api.PakCoreUniversalUniqueID;

/**
 * Java face of a native descrambling session. Scrambled buffers go in through either
 * enqueueScrambledBuffer overload and clear data comes out through dequeueClearBuffer, which
 * returns null on error. terminateDescramblingSession frees the session, and every operation is
 * done in native code.
 */
class PakCoreDescramblingSessionWrapper extends PakCoreDescramblingSession {

	/** DescramblingSession object native reference */
	private long nativeReference;
		
	/**
	 * PakCoreDescramblingSession constructor.
	 * 
	 * @param nativeRef - DescramblingSession object native reference 
	 */
	public PakCoreDescramblingSessionWrapper(long nativeRef) {

		// Only stored here and never read again by the Java code; the native methods receive this
		// object and so can reach it.
		nativeReference = nativeRef;
	}
		
	/**
	 * PakCoreDescramblingSession destructor.
	 */
	@Override
	protected void finalize() {
		
		try {
			// The native cache is released before the superclass finalizer runs, so a throw from
			// super.finalize cannot skip the release. releaseJniResource declares Exception
			// itself, and if it throws, super.finalize is skipped.
			releaseJniResource();

			super.finalize();
		} catch (Throwable e) {

			// Errors are printed and dropped, since an exception leaving finalize would be ignored
			// by the runtime anyway.
			e.printStackTrace();
		}
	}
	
	/**
	 * Return the DRM Session associated to the Descrambling Session created.
	 * 
	 * @return Return the DRM session used for the associated PakCoreDescramblingSession
	 */
	@Override
	public native PakCoreDrmSession getDrmSession() throws Exception;

	/**
	 * Set DATA buffer to be descrambled in the PakCore memory and assign the descrambling key id.
	 * 
	 * @param scrambledBuffer - Scrambled Data to deqeue
	 * @param keyframeSignaling - Scrambled Data Key frame signalization (key parity indicator bit).
	 *
	 * @return True if the buffer successfully enqueued to be descrambled; False otherwise.
	 */
	@Override
	public native boolean enqueueScrambledBuffer(byte[] scrambledBuffer, EScramblingControl keyframeSignaling) throws Exception;

	/**
	 * Set DATA buffer to be descrambled with a specific descrambling key.
	 * 
	 * @param scrambledBuffer - Scrambled DATA to deqeue
	 * @param descramblingKey - Buffer that contains the session key value for descrambling the data
	 * 
	 * @return True if the buffer successfully enqueued to be descrambled; False otherwise.
	 */
	@Override
	public native boolean enqueueScrambledBuffer(byte[] scrambledBuffer, byte[] descramblingKey) throws Exception;

	/**
	 * Get the clear DATA from the PakCore memory.
	 *
	 * @return Descrambled DATA or null in case of an error.
	 */
	@Override
	public native byte[] dequeueClearBuffer() throws Exception;

	/**
	 * Request synchronous flush of enqueued scrambled DATA, to forbid all descrambled buffer to be delivered.
	 * All enqueued packets to be descrambled are trashed.
	 */
	@Override
	public native void flushBuffers() throws Exception;

	/**
	 * Terminates this decoding session to free resources.
	 */
	@Override
	public native void terminateDescramblingSession() throws Exception;

	/**
	 * Get the current used descrambling key.
	 *
	 * @return Buffer that contains the current session key of the session (or null)
	 */
	@Override
	public native byte[] getDescramblingKey() throws Exception;
	
	/**
	 * Get the type of the descrambling session.
	 * 
	 * @return Descrambling type (bitmask) of the session.
	 */
	@Override
	public native EnumSet<EDescramblingSessionType> getDescramblingSessionType() throws Exception;

	/**
	 * Update the Key Frame Signalization (key parity indicator bit) to be attached to the scrambled buffers currently on the way.
	 *
	 * @param keyFrameSignaling - Key frame signalization data
	 */
	@Override
	public native boolean updateSignalization(byte[] keyFrameSignaling) throws Exception;
	
	/**
	 * Update the descrambling key identifier.
	 */
	@Override
	public native boolean updateKeyId(PakCoreUniversalUniqueID newKeyId) throws Exception;

	/**
	 * Create and start a new progressive buffering session using this descrambling session.
	 *
	 * @param progressiveBufferingDscPayload - Control words to initialize the first session.
	 *
	 * @return New progressive buffering session associated with this progressive descrambling session or null.
	 */
	@Override
	public native PakCoreProgressiveBufferingDscSession startProgressiveBufferingSession(byte[] progressiveBufferingDscPayload) throws Exception;
	
	/**
	 * Returns the identifier of the first EMI-PLUS index field of the notified content.
	 *
	 * @return EMI-PLUS content ID or -1 in case of an error.
	 */
	@Override
	public native int getDrmContentEMI() throws Exception;

	/**
	 * Release DescramblingSession JNI cache.
	 */
	public native void releaseJniResource() throws Exception;
}

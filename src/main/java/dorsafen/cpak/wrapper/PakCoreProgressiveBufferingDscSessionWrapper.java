package dorsafen.cpak.wrapper;

import dorsafen.cpak.api.PakCoreDescramblingSession;
import dorsafen.cpak.api.PakCoreProgressiveBufferingDscSession;

/**
 * Java face of a native progressive buffering session tied to a parent descrambling session. When
 * blocking is false, dequeueClearBufferData can return null before any buffer is ready, so callers
 * poll. When it is true, the call waits for a buffer.
 */
class PakCoreProgressiveBufferingDscSessionWrapper extends PakCoreProgressiveBufferingDscSession {

	/** ProgressiveBufferingDscSession object native reference */
	private long nativeReference;
		
	/**
	 * PakCoreProgressiveBufferingDscSession constructor.
	 * 
	 * @param nativeRef - ProgressiveBufferingDscSession object native reference 
	 */
	public PakCoreProgressiveBufferingDscSessionWrapper(long nativeRef) {
		nativeReference = nativeRef;
	}
		
	/**
	 * PakCoreProgressiveBufferingDscSession destructor.
	 */
	@Override
	protected void finalize() {
		
		try {
			// releaseJniResource is private, so within Java only this finalizer triggers it. It
			// runs before the superclass finalizer.
			releaseJniResource();
			super.finalize();
		} catch (Throwable e) {
			// Printed and swallowed, since the runtime ignores exceptions from finalize.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the associated DescramblingSession.
	 *
	 * @return The descrambling session parent of this session.
	 */
	@Override
	public native PakCoreDescramblingSession getRelatedDescramblingSession() throws Exception;
	
	/**
	 * Enqueues a buffer of scrambled DATA.
	 *
	 * @param scrambledData - DATA buffer to descramble appended with the correspondent signaling.
	 * @return 
	 * 	true - if the buffer is accepted;
	 * 	false - if it is rejected.
	 */
	@Override
	public native boolean enqueueScrambledBufferData(byte[] scrambledData) throws Exception;

	/**
	 * Dequeues a descrambled buffer from the session.
	 *
	 * @param blocking - If true, blocks call until a buffer is descrambled.
	 * If false, this API never blocks the calling thread, so it can return null when there is no buffer descrambled yet.
	 *
	 * @return The next descrambled buffer.
	 */
	@Override
	public native byte[] dequeueClearBufferData(boolean blocking) throws Exception;

	/**
	 * Terminates this session to release resources.
	 */
	@Override
	public native void terminateSession() throws Exception;
	
	/**
	 * Release PakCoreProgressiveBufferingDscSession JNI cache. 
	 * Cannot access this method outside this class.
	 */
	private native void releaseJniResource() throws Exception;
}

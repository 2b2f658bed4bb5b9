package dorsafen.cpak.api;

/**
 *             This class represents a Progressive File Descrambling.
 * 
 *             API usage is similar to PakCoreDescramblingSession, as
 *             descrambling is done through calls to
 *             enqueueScrambledBufferData() and dequeueClearBufferData() methods.
 * 
 *             PakCoreProgressiveBufferingDscSession class offers a
 *             getRelatedDescramblingSession() method to get a reference to the
 *             related PakCoreDescramblingSession instance.
 * 
 *             A new Progressive Descrambling session is initiated through call
 *             to PakCoreDescramblingSession::startProgressiveBufferingSession().
 *
 */
public abstract class PakCoreProgressiveBufferingDscSession {

    /**
     * Enqueues a buffer as being part of the set of progressive buffers to be
     * descrambled
     * 
     * @param p_box the scrambled buffer
     * @return true if success
     */
    public abstract boolean enqueueScrambledBufferData(byte[] p_box) throws Exception;

    /**
     * Returns the next clear buffer data if it exists
     * 
     * @param p_blocking
     * @return the buffer data
     */
    public abstract byte[] dequeueClearBufferData(boolean p_blocking) throws Exception;

    /**
     * Terminates the created session.
     */
    public abstract void terminateSession() throws Exception;

    /**
     * Returns the related PakCoreDescramblingSession instance.
     * 
     */
    public abstract PakCoreDescramblingSession getRelatedDescramblingSession() throws Exception;

}

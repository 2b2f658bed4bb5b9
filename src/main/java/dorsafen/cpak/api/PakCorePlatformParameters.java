package dorsafen.cpak.api;

/**
 *             This class represents the platform parameters: the operator
 *             vault buffer and the path to a user store file.
 *
 */
public abstract class PakCorePlatformParameters {

    /**
     * Attach a file containing persistent data to be loaded by Drm at initialize.
     * 
     * @param p_filename
     * @return true in case of attach succedeed
     */
    public abstract boolean setUserStoreFilePath(String p_filename) throws Exception;

    /**
     * Attach a new Operator Vault Buffer
     * 
     * @param p_buffer
     * @return true in case of success and false otherwise
     **/
    public abstract boolean setOperatorVaultBuffer(byte[] p_buffer) throws Exception;

}

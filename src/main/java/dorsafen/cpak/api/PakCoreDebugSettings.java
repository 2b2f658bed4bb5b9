package dorsafen.cpak.api;

/**
 * Debug settings: console log, file log, level and log provider.
 *
 */
public abstract class PakCoreDebugSettings {

    /**
     * set debug console
     * 
     * @param p_enableConsole console status (true/false)
     **/
    public abstract void setConsoleLog(boolean p_enableConsole) throws Exception;

    /**
     * set debug file
     * 
     * @param p_path file path
     * @return true in case of success and false otherwise
     **/
    public abstract boolean setFileLog(String p_path) throws Exception;

    /**
     * Set debug level ie : NONE / ERROR / WARNING / INTEGRATION / VERBOSE
     * 
     * @param p_level debug level
     **/
    public abstract void setLevel(EPakCoreDebugLevel p_level) throws Exception;

    /**
     * set log provider
     * 
     * @param p_logProvider log provider implementation
     **/
    public abstract boolean setLogProvider(IPakCoreLogProvider p_logProvider) throws Exception;

    /**
     * Enum EPakCoreDebugLevel
     **/
    public enum EPakCoreDebugLevel {
        /**
         * Levels run from no output to the most detailed, in the order given in setLevel's
         * comment. Reordering them changes ordinal() and compareTo results.
         */
        NONE,
        ERROR,
        WARNING,
        INTEGRATION,
        VERBOSE;
    }

}

package dorsafen.cpak.api;

/**
 *             Base class of the Drm core extensions, such as the secure storage agent.
 *
 */
public abstract class PakCoreExtension {

    /**
     * Get the extension name
     * 
     * @return the extension name
     **/
    public abstract String getName();

}

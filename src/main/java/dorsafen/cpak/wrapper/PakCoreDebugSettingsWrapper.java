package dorsafen.cpak.wrapper;

import dorsafen.cpak.api.IPakCoreLogProvider;
import dorsafen.cpak.api.PakCoreDebugSettings;

/**
 * Java face of a native debug-settings object; every operation except finalization is carried out
 * in native code.
 */
class PakCoreDebugSettingsWrapper extends PakCoreDebugSettings {

	/** DebugSettings object native reference */
	private long nativeReference;
		
	/**
	 * PakCoreDebugSettings constructor.
	 * 
	 * @param nativeRef - DebugSettings object native reference 
	 */
	public PakCoreDebugSettingsWrapper(long nativeRef) {

		nativeReference = nativeRef;
	}

	/**
	 * PakCoreDebugSettings destructor.
	 */
	@Override
	protected void finalize() {

		try {
			
			// The superclass finalizer runs first, so releaseJniResource is reached only if it
			// returns normally.
			super.finalize();
			
			releaseJniResource();			
		} catch (Throwable e) {

			// Anything thrown is printed and swallowed, since the runtime ignores exceptions that
			// escape finalize.
			e.printStackTrace();
		}
	}

	/**
	 * Destroy object.
	 */
	public native void releaseJniResource();

	/**
	 * Set the global debug level.
	 * 
	 * @param debugLevel - enum Debug level (error & warning, info, none, debug)
	 */
	public native void setLevel(EPakCoreDebugLevel debugLevel) throws Exception ;

	/**
	 * Sets the custom log provider.
	 * 
	 * @param logProvider - IPakCoreLogProvider Log provider.
	 */
	public native boolean setLogProvider(IPakCoreLogProvider logProvider) throws Exception;

	/**
	 * Set log file path and name.
	 * A debug messages file is created on the storage device where PakCore is running
	 * 
	 * @param logFilePath - (optional) path and file name of the debug file
	 */
	public native boolean setFileLog(String logFilePath) throws Exception;

	/**
	 * Set the output to the console.
	 * 
	 * @param isDebugOnConsole - True activate debug on the console; False otherwise.
	 */
	public native void setConsoleLog(boolean isDebugOnConsole) throws Exception;
}

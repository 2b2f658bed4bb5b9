package dorsafen.cpak.wrapper;

import android.content.Context;

import dorsafen.cpak.api.PakCoreAndroidPlatformParameters;

/**
 * Java face of native Android platform parameters. setContext is the only setter here that
 * declares no checked exception.
 */
class PakCorePlatformParametersWrapper extends PakCoreAndroidPlatformParameters {

	/** PakCorePlatformParameters object native reference */
	private long nativeReference;
	
	/**
	 * PakCorePlatformParameters constructor.
	 * 
	 * @param nativeRef - PakCorePlatformParameters object native reference 
	 */
	public PakCorePlatformParametersWrapper(long nativeRef) {
		nativeReference = nativeRef;
	}
	
	/**
	 * PakCorePlatformParameters destructor.
	 */
	@Override
	protected void finalize() {
		
		try {
			// The superclass finalizer runs first; if it throws, releaseJniResource is skipped.
			super.finalize();
			
			releaseJniResource();
		} catch (Throwable e) {
			// Printed and swallowed, since the runtime ignores exceptions from finalize.
			e.printStackTrace();
		}
	}
	
	/**
	 * Set user store folder absolute file path.
	 * 
	 * @param filePath - Path of the folder relative to the session user
	 */
	@Override
	public native boolean setUserStoreFilePath(final String filePath) throws Exception;
	
	/**
	 * Set the operator vault buffer.
	 *
	 * @param buffer Operator Vault Buffer
	 */
	@Override
	public native boolean setOperatorVaultBuffer(final byte[] buffer) throws Exception;

	/**
	 * Set Java application context
	 *
	 * @param context - The application context allows to get needed information to initialize PakCore.
	 */
	@Override
	public native void setContext(final Context context);
	
	/**
	 * Release JNI cache.
	 */
	public native void releaseJniResource();
}

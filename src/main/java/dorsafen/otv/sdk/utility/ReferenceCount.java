/*
 * Counts the holders of a shared object, starting at 1 for its creator. The decRef that brings the
 * count to 0 calls resetRefObject, and later decRef calls do nothing.
 */
package dorsafen.otv.sdk.utility;

import java.util.concurrent.atomic.AtomicInteger;

public class ReferenceCount<T> {
    private final AtomicInteger mRefCount = new AtomicInteger(1);
    
    protected final T mRefObject;
    
    public ReferenceCount(T refObject) {
    	mRefObject = refObject;
    }
    
    public void decRef() {
    	if (getRefCount() == 0) {
    		return;
    	} else if (mRefCount.decrementAndGet() == 0) {
    		resetRefObject();
    	}
    }
    
    public T get() {
    	return mRefObject;
    }
    
    public int getRefCount() {
    	return mRefCount.get();
    }
    
    public void incRef() {
    	mRefCount.incrementAndGet();
    }
    
    /**
     * Unless a subclass overrides this, reaching a count of 0 makes decRef throw
     * NullPointerException.
     */
    protected void resetRefObject() {
    	throw new NullPointerException();
    }
}

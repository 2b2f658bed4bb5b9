/*
 * Holds a process-wide pair of executors: a single-thread ExecutorService for disk work, which
 * runs tasks one at a time in submission order, and a five-thread pool for network work.
 * getInstance builds both on its first call and returns the same pair afterwards.
 */
package com.dorsafen.uk.jado.uiUtilities;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IonExecutors {
    private static final Object LOCK = new Object();
    private static IonExecutors sInstance;
    private final ExecutorService diskIO;
    private final Executor networkIO;

    public IonExecutors(final ExecutorService diskIO, final Executor netIO) {
        this.diskIO = diskIO;
        networkIO = netIO;
    }

    public static synchronized IonExecutors getInstance() {
        if (sInstance == null) {
            synchronized (LOCK) {
                sInstance = new IonExecutors(Executors.newSingleThreadExecutor(),
                        Executors.newFixedThreadPool(5));
            }
        }
        return sInstance;
    }

    public ExecutorService diskIO() {
        return diskIO;
    }
}

/*
 * Runs as a pool task that dumps this process's logcat buffer through a child process, gathers the
 * output line by line and reports it through the callback. The constructor builds the command from
 * the current process id. run either completes with the joined text or reports the IOException,
 * then always ends the child process.
 */
package com.dorsafen.uk.jado.JadoLogger;

import com.facebook.react.bridge.Promise;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogcatReader implements Runnable {

    private final LogCollectorCallback callback;
    final Promise callerPromise;
    private final String logCatCmd;

    public LogcatReader(final LogCollectorCallback callback,final Promise callerPromise) {
        this.callback = callback;
        this.callerPromise = callerPromise;
        // -d dumps the current buffer and exits instead of streaming, and --pid keeps only this
        // process's lines.
        this.logCatCmd = "logcat -d --pid=" + android.os.Process.myPid();
        Logger4Android.getInstance().error(LoggingModuleTag.UTILS,logCatCmd);
    }

    @Override
    public void run() {
        BufferedReader bufferedReader;
        Process process = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            process = Runtime.getRuntime().exec(logCatCmd);
            InputStream inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = null;
            // Reading stops early if the thread is interrupted, for example by shutdownNow, and
            // the partial text still goes to onComplete.
            while ((line = bufferedReader.readLine()) != null && !Thread.interrupted()) {
                // Each line gets its newline back, since readLine strips it.
                stringBuilder.append(line).append("\n");
            }
            if (callback != null) {
                callback.onComplete(stringBuilder.toString(),callerPromise);
            }
        } catch (IOException exception) {
            if (callback != null){
                callback.onError(exception,callerPromise);
            }
        } finally {
            // Ends the child process and closes its pipes, which the reader reads from.
            if (process != null) {
                process.destroy();
            }
        }
    }
}

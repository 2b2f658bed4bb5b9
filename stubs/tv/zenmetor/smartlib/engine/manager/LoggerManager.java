// Stand-in for the SmartLib engine's logger (SmartLib is a vendor library no registry serves):
// writes to Android's log.
package tv.zenmetor.smartlib.engine.manager;

import android.util.Log;

public class LoggerManager {
    private static final LoggerManager INSTANCE = new LoggerManager();

    public static LoggerManager getInstance() {
        return INSTANCE;
    }

    public void printVerboseLogs(String tag, String message) {
        Log.v(tag, message);
    }

    public void printDebugLogs(String tag, String message) {
        Log.d(tag, message);
    }

    public void printErrorLogs(String tag, String message) {
        Log.e(tag, message);
    }
}

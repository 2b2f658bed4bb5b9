/*
 * Static logging front end over android.util.Log. Every level method goes through handleLog, which
 * finds the caller's stack frame and prefixes the message with that caller's method name and line
 * number. handleLog then warns about over-long tags, filters by level, and writes to Logcat,
 * splitting messages of 900 characters or more into numbered chunks. Messages that pass the filter
 * are also formatted with time, thread and level and handed to an optional LogDispatcher. The
 * level threshold and the dispatcher are static state shared by all callers.
 */
package dorsafen.otv.sdk;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dorsafen.otv.sdk.log.LogDispatcher;
import dorsafen.otv.sdk.utility.Utils;

public final class OTVLog {
    /**
     * A level passes when its number is at or below this threshold; with the default INFO (1),
     * info, warning, error and always messages pass, while debug (2) and verbose (3) do not.
     */
    private static int mLogLevel = OTVLog.INFO;

    private static LogDispatcher gLogDispatcher;

    private static final int VERBOSE = 3;
    private static final int DEBUG = 2;
    private static final int INFO = 1;
    /**
     * WARNING, ERROR and ALWAYS all equal 0, so checkLogLevel's ERROR test lets all three through
     * even when the threshold is set below 0.
     */
    private static final int WARNING = 0;
    private static final int ERROR = 0;
    private static final int ALWAYS = 0;

    /**
     * Messages shorter than this reach Logcat in a single call; messages of this length or longer
     * are chunked.
     */
    private static final int CHUNK_SIZE = 900;

    private enum LogType {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    public static void checkTag(String tag)
    {
      final int MAX_LOG_TAG_LENGTH = 23;
      if(tag.length() > MAX_LOG_TAG_LENGTH) {
        // This nested call uses the tag "OTVLog", which is short enough not to trigger another
        // warning.
        w("OTVLog", "TAG passed to OTVLog exceeds " + MAX_LOG_TAG_LENGTH + " chars, please consider revision of " + tag);
      }
    }

    public static void v(String tag, String msg)
    {
        handleLog(OTVLog.VERBOSE, LogType.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg)
    {
        handleLog(OTVLog.DEBUG, LogType.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg)
    {
        handleLog(OTVLog.INFO, LogType.INFO, tag, msg);
    }

    public static void w(String tag, String msg)
    {
        handleLog(OTVLog.WARNING, LogType.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr)
    {
        // The stack trace is appended to the text itself, so this overload keeps the single frame
        // between the caller and handleLog that getStackTraceElement counts on.
        handleLog(OTVLog.WARNING, LogType.WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void e(String tag, String msg)
    {
        handleLog(OTVLog.ERROR, LogType.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr)
    {
        handleLog(OTVLog.ERROR, LogType.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public static void always(String tag, String msg)
    {
        // Logged at INFO priority but with level 0, so it passes the filter just as error messages
        // do.
        handleLog(OTVLog.ALWAYS, LogType.INFO, tag, msg);
    }

    private static void createLongMessage(final String msg, final String tag, final LogType logType)
    {
        List<String> chunks = new ArrayList<String>();
        // Example: a 2000-character message gives (2000 + 899) / 900 = 3 chunks of 900, 900 and
        // 200 characters, logged with "(1/3) ", "(2/3) " and "(3/3) "; 1800 characters give 2.
        final int chunkCount = (msg.length() + CHUNK_SIZE - 1) / CHUNK_SIZE;
        for (int i = 0; i < chunkCount; ++i)
        {
            chunks.add(msg.substring(i * CHUNK_SIZE, Math.min((i + 1) * CHUNK_SIZE, msg.length())));
        }

        for (int i = 0; i < chunks.size(); i++)
        {
            String chunk = chunks.get(i);
            String indexString = String.format("(%d/%d) ", i+1, chunks.size());
            switch (logType)
            {
                case VERBOSE:
                    Log.v(tag, indexString + chunk);
                    break;
                case DEBUG:
                    Log.d(tag, indexString + chunk);
                    break;
                case INFO:
                    Log.i(tag, indexString + chunk);
                    break;
                case WARN:
                    Log.w(tag, indexString + chunk);
                    break;
                case ERROR:
                    Log.e(tag, indexString + chunk);
                    break;
                default:
                    return;
            }
        }
    }

    private static StackTraceElement getStackTraceElement() {
        Exception e = new Exception();
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // Frame 0 is this method, 1 is handleLog, 2 is the level method and 3 is its caller. This
        // assumes exactly one level method between the caller and handleLog, so every level
        // method, the overloads taking a Throwable too, calls handleLog itself.
        if (stackTraceElements.length < 4) {
          return null;
        }

        return stackTraceElements[3];
    }

    private static String generateMsg(StackTraceElement stackTraceElement, String msg) {
        return stackTraceElement.getMethodName() + ": " + stackTraceElement.getLineNumber() + " " + msg;
    }

    public static void setLogLevel(final int logLevel) {
        mLogLevel = logLevel;
    }

    public static int logLevel() {
        return mLogLevel;
    }

    /**
     * Synchronized on the class, which is the same lock sendLog holds, so the dispatcher cannot be
     * swapped in the middle of a dispatch.
     */
    public static synchronized void setLogDispatcher(final LogDispatcher xLogDispatcher) {
        gLogDispatcher = xLogDispatcher;
    }

    private static synchronized void sendLog(final LogType xType, final String xTag, final long xLineNum, final String xMessage) {
      if (gLogDispatcher != null) {
          // The dispatcher receives the caller's line number separately and the message without
          // the method-name prefix.
          gLogDispatcher.dispatch(generateLogForProvider(xType, xTag, xLineNum, xMessage));
      }
    }

    private static String generateLogForProvider(LogType xType, String xTag, long xLineNum, String xMessage) {
        // A new formatter is made on each call, because SimpleDateFormat instances are not
        // thread-safe and logging can run on any thread.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String date = simpleDateFormat.format(new Date());

        long tid = Thread.currentThread().getId();
        String tName = Thread.currentThread().getName();
        String typeText = getTypeString(xType);
        // Joins the time, the thread name, the thread id in "[#…]", the level word, "tag:line" and
        // the message, in that order.
        return String.format("%s %s[#%s] %s %s:%s %s",date, tName, tid, typeText, xTag, xLineNum, xMessage);
    }

    private static String getTypeString(LogType xType) {
        switch (xType) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
        }
        return "";
    }

  private static boolean checkLogLevel(final int xLevel) {
        // For example, with the threshold set to 2, debug (2) and info (1) pass and verbose (3)
        // does not.
        return (xLevel <= mLogLevel || xLevel == OTVLog.ERROR);
    }

    private static void handleLog(final int xLogLevel, final LogType xLogType, final String xTag, final String xMessage)
    {
        // Null only when the stack has fewer than four frames, in which case nothing is logged or
        // dispatched.
        StackTraceElement stackTraceElement = getStackTraceElement();
        if (stackTraceElement == null) {
          return;
        }

        final String msg = generateMsg(stackTraceElement, xMessage);
        // The tag is checked before the level filter, so an over-long tag warns even when its own
        // message is filtered out.
        checkTag(xTag);
        // While Utils.isUTTest returns true, both Logcat output and dispatch are suppressed.
        if (checkLogLevel(xLogLevel) && !Utils.isUTTest()) {
            if (msg.length() < CHUNK_SIZE) {
                outputLog(xLogType, xTag, msg);
            } else {
                createLongMessage(msg, xTag, xLogType);
            }

            sendLog(xLogType, xTag, stackTraceElement.getLineNumber(), xMessage);
        }
    }

    private static void outputLog(LogType xLogType, String xTag, String msg) {
        switch (xLogType)
        {
            case VERBOSE:
                Log.v(xTag, msg);
                break;
            case DEBUG:
                Log.d(xTag, msg);
                break;
            case INFO:
                Log.i(xTag, msg);
                break;
            case WARN:
                Log.w(xTag, msg);
                break;
            case ERROR:
                Log.e(xTag, msg);
                break;
        }
    }
}

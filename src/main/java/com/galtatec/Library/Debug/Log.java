/*
 * Records app log messages. Each call builds a LogEntry and usually appends it to a bounded
 * in-memory queue. When logging is on and the level passes the threshold, the message also goes to
 * Crashlytics and is printed to the Android console in chunks, with each chunk also passed to the
 * listener if one is set. The short-level methods (e, w, i, d, v) wrap this path and swallow
 * failures, while standard, important, consoleOnly and lifecycle choose which queues receive the
 * entry. The on/off flag and the threshold are static and shared by all callers, and writeLog and
 * writeLifecycleLog dump the queues as text lines.
 */
package com.galtatec.Library.Debug;

import com.crashlytics.android.Crashlytics;
import com.galtatec.Library.Utils.TimeUtil;

import java.util.ArrayList;

import org.apache.commons.collections4.queue.CircularFifoQueue;

public final class Log{

    /**
     * Receives every printed chunk after it has gone to the console; null means no callback, and
     * any exception it throws is ignored.
     */
    private static LogListener listener;

    /**
     * Checked before printing by log, logConsoleOnly and lifecycle; entries are still queued while
     * it is false.
     */
    protected static boolean log = true;
    /**
     * Print threshold: a level prints when its value is at most this one's, so the default
     * VERBOSE(4) lets all five levels print.
     */
    protected static LogLevel level = LogLevel.VERBOSE;

    /**
     * Keeps the latest log entries
     */

    protected final static CircularFifoQueue<LogEntry> logQueue = new CircularFifoQueue<>(500);
    /**
     * Filled only by logImportant, which also puts the same entry in logQueue; once 500 entries
     * are held, each add drops the oldest.
     */
    protected final static CircularFifoQueue<LogEntry> importantLogQueue = new CircularFifoQueue<>(500);
    /**
     * Lifecycle entries are kept even while logging is disabled, with twice the capacity of the
     * other queues.
     */
    protected final static CircularFifoQueue<LogEntry> lifecycleQueue = new CircularFifoQueue<>(1000);


    // region Configuration

    public static void setEnabled(boolean enabled) {
        if (enabled) enable();
        else disable();
    }

    public static void enable() {
        log = true;
        // The flag is already set before this call, so any exception from the Crashlytics call is
        // swallowed without undoing the toggle.
        try{Crashlytics.getInstance().setDebugMode(true);}catch(Exception ex){}
    }

    public static void disable() {
        log = false;
        try{Crashlytics.getInstance().setDebugMode(false);}catch(Exception ex){}
    }

    // endregion

    // region Standard Log Levels

    public static void e(String tag, String msg) {
        // A logging call must not throw into its caller, so any failure is replaced by one fixed
        // error line on the console.
        try{
            LogEntry.log(LogLevel.ERROR, tag, msg, null);
        } catch (Exception e) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        try{
            LogEntry.log(LogLevel.ERROR, tag, msg, tr);
        } catch (Exception e) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void w(String tag, String msg) {
        try{
            LogEntry.log(LogLevel.WARNING, tag, msg, null);
        } catch (Exception e) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void i(String tag, String msg) {
        try{
            LogEntry.log(LogLevel.INFO, tag, msg, null);
        } catch (Exception e) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void d(String tag, String msg) {
        try{
            LogEntry.log(LogLevel.DEBUG, tag, msg, null);
        } catch (Exception e) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void v(String tag, String msg) {
        try{
            LogEntry.log(LogLevel.VERBOSE, tag, msg, null);
        } catch (Exception e) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void printIgnore(Throwable e) {
        try{
            // Logged as a WARNING with no message under a fixed tag, exactly like
            // printStackTrace(Throwable).
            LogEntry.log(LogLevel.WARNING, "Photo.Debug", null, e);
        } catch (Exception e2) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void printStackTrace(Throwable e) {
        try{
            LogEntry.log(LogLevel.WARNING, "Photo.Debug", null, e);
        } catch (Exception e2) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    public static void printStackTrace(String tag, Throwable e) {
        try{
            LogEntry.log(LogLevel.WARNING, tag, null, e);
        } catch (Exception ex) {
            android.util.Log.e("Photo.Debug", "****EXCEPTION IN LOGGING*****");
        }
    }

    // endregion



    // region Specific Logging

    public static void standard(LogLevel logLevel, String tag, String msg, Throwable throwable) {
        // Unlike the short-level methods, there is no catch here, so any exception from
        // LogEntry.log reaches the caller.
        LogEntry.log(logLevel, tag, msg, throwable);
    }

    public static void important(LogLevel logLevel, String tag, String msg, Throwable throwable) {
        // The entry ends up in both logQueue and importantLogQueue and prints under the same rules
        // as log.
        LogEntry.logImportant(logLevel, tag, msg, throwable);
    }

    public static void consoleOnly(LogLevel logLevel, String tag, String msg, Throwable throwable) {
        // No queue is touched; only Crashlytics and the console see the message.
        LogEntry.logConsoleOnly(logLevel, tag, msg, throwable);
    }

    public static void lifecycle(String tag, String lifeCycleAction, Class<?> classLoaded, String time) {

        // Only non-null parts are joined. For example, action "onResume", class MainActivity and
        // time "35ms" give "onResume: MainActivity 35ms", and all nulls give an empty message.
        StringBuilder message = new StringBuilder();

        if (lifeCycleAction != null) {
            message.append(lifeCycleAction).append(": ");
        }
        if (classLoaded != null) {
            message.append(classLoaded.getSimpleName()).append(" ");
        }
        if (time != null) {
            message.append(time);
        }

        LogEntry.lifecycle(tag, message.toString());
    }

    // endregion



    // region Log Queue access

    protected static synchronized CircularFifoQueue<LogEntry> logQueue() { return logQueue; }

    /**
     * These accessors lock the Log class, while adds and dumps synchronize on the queue object
     * itself.
     */
    protected static synchronized CircularFifoQueue<LogEntry> importantLogQueue() { return importantLogQueue; }

    protected static synchronized CircularFifoQueue<LogEntry> lifecycleQueue() { return lifecycleQueue; }

    public static void writeLog(StringBuilder sb) {

        // A null builder is ignored; otherwise the header row is written even when the queue is
        // empty.
        if (sb == null) return;

        sb.append("timeStamp;logLevel;tag;message;throwable;\n");

        // Copies under the queue's monitor, the same one every add holds, so a
        // concurrent add cannot change the queue mid-copy.
        synchronized (logQueue) {
            LogEntry[] logs = new LogEntry[logQueue.size()];
            logs = logQueue.toArray(logs);
            if (logs != null) {
                for (LogEntry entry : logs) {
                    // One entry per line from LogEntry.toString, in queue order from oldest to
                    // newest.
                    sb.append(entry.toString()).append("\n");
                }
            }
        }
    }

    public static void writeLifecycleLog(StringBuilder sb) {

        if (sb == null) return;

        sb.append("timeStamp;logLevel;tag;message;throwable;\n");

        // This is the same monitor LogEntry.lifecycle holds while adding.
        synchronized (lifecycleQueue) {
            LogEntry[] logs = new LogEntry[lifecycleQueue.size()];
            logs = lifecycleQueue.toArray(logs);
            if (logs != null) {
                for (LogEntry entry : logs) {
                    // Only the built lifecycle message is written per line, without time, level or
                    // tag.
                    sb.append(entry.message).append("\n");
                }
            }

        }
    }

    // endregion



    // region Inner Classes

    public enum LogLevel {

        /**
         * A lower value means more severe; the print test compares these values against the
         * threshold's.
         */
        ERROR(0),
        WARNING(1),
        INFO(2),
        DEBUG(3),
        VERBOSE(4);

        private int value;

        LogLevel(int value) {
            this.value = value;
        }
    }

    /**
     * A record of one logging call; all fields are final and set at construction.
     */
    public static class LogEntry{

        public final long timeStamp;
        public final String timeDisplay;
        public final LogLevel logLevel;
        public final String tag;
        public final String message;
        public final Throwable throwable;

        public LogEntry(LogLevel logLevel, String tag, String message, Throwable throwable) {
            // Both time fields are taken here, so an entry carries the moment of the call, not the
            // moment the queue is dumped.
            this.timeStamp = TimeUtil.now();
            this.timeDisplay = TimeUtil.hourTag();
            this.logLevel = logLevel;
            this.tag = tag;
            this.message = message;
            this.throwable = throwable;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();

            // Fields are joined by semicolons, and a null field leaves an empty slot, so each row
            // has five fields, e.g. <time>;WARNING;Net;"timeout";; for a message with no
            // throwable. Message and throwable text are wrapped in double quotes, and the
            // throwable text spans several lines.
            sb.append(timeDisplay).append(";");

            if (logLevel != null) {
                sb.append(logLevel.name());
            }
            sb.append(";");

            if (tag != null) {
                sb.append(tag);
            }
            sb.append(";");

            if (message != null) {
                sb.append("\"").append(message).append("\"");
            }
            sb.append(";");

            if (throwable != null) {
                sb.append("\"").append(throwableString(throwable)).append("\"");
            }
            sb.append(";");

            return sb.toString();
        }

        public static void logConsoleOnly(LogLevel logLevel, String tag, String msg, Throwable throwable) {

            // This is the same test as in log. With level DEBUG(3), a VERBOSE(4) call gives 3 > 3,
            // which is false, while a WARNING(1) call gives 3 > 0, which is true.
            boolean shouldPrint = (log && (level.value > logLevel.value - 1 || logLevel == LogLevel.ERROR));

            if (shouldPrint) {

                if (msg != null) {

                    try { Crashlytics.log(msg); } catch (Exception e){}
                    safePrint(logLevel, tag, msg);
                }

                // The throwable is only printed to the console; only the message is sent to
                // Crashlytics.log.
                if (throwable != null) {
                    safePrint(logLevel, tag, throwableString(throwable));
                }
            }
        }

        public static void logImportant(LogLevel logLevel, String tag, String msg, Throwable throwable) {
            // log queues and prints the entry, then returns it, and that same entry is added here;
            // any exception is dropped.
            try{ importantLogQueue().add(LogEntry.log(logLevel, tag, msg, throwable));} catch(Exception ee){}
        }

        public static void lifecycle(String tag, String message) {

            LogEntry logEntry = new LogEntry(LogLevel.INFO, tag, message, null);

            //Lifecycle logs get logged regardless of being enabled.
            try {
                synchronized (lifecycleQueue) {
                    lifecycleQueue().add(logEntry);
                }
            } catch (Exception e) {

            }

            // Printing here checks only the flag, not the level threshold.
            if (log) {

                if (logEntry.message != null) {
                    try {
                        Crashlytics.log(logEntry.message);
                    } catch (Exception e) {
                    }
                    safePrint(logEntry.logLevel, tag, message);
                }

                if (logEntry.throwable != null) {
                    safePrint(logEntry.logLevel, tag, throwableString(logEntry.throwable));
                }
            }
        }

        public static LogEntry log(LogLevel logLevel, String tag, String msg, Throwable throwable) {

            // This is decided before the entry is built; the entry is queued whether or not it
            // prints.
            boolean shouldPrint = (log && (level.value > logLevel.value - 1 || logLevel == LogLevel.ERROR));

            LogEntry logEntry = new LogEntry(logLevel, tag, msg, throwable);

            try {
                // The lock is on the queue itself, because CircularFifoQueue is not thread-safe
                // and writeLog copies under the same monitor.
                synchronized (logQueue) {
                    logQueue().add(logEntry);
                }
            } catch (Exception e) {}

            if (shouldPrint) {

                if (logEntry.message != null) {

                    // A Crashlytics failure is ignored so the console output still happens.
                    try { Crashlytics.log(logEntry.message); } catch (Exception e){}
                    safePrint(logEntry.logLevel, tag, logEntry.message);
                }

                if (logEntry.throwable != null) {
                    safePrint(logEntry.logLevel, tag, throwableString(logEntry.throwable));
                }
            }

            // The entry is returned so logImportant can put the same object into its own queue.
            return logEntry;
        }

        /**
         * Splits the text into chunks of at most 4000 characters, so 9500 characters print as
         * 4000, 4000 and 1500. An empty message prints nothing, and the message must not be null.
         */
        protected static void safePrint(LogLevel logLevel, String tag, String message) {

            String currentString = message;
            int start = 0;

            while (currentString.length() > 0) {

                if (currentString.length() > 4000) {

                    //substring the first 4000 characters
                    String printString = currentString.substring(0, 4000);
                    printMessage(logLevel, tag, printString);

                    //keep the rest of the string
                    currentString = currentString.substring(4000);
                    start += 4000;
                } else {

                    printMessage(logLevel, tag, currentString);
                    currentString = "";
                }
            }
        }

        private static void printMessage(LogLevel logLevel, String tag, String message) {

            // Each chunk goes to the android.util.Log method matching its level; every LogLevel
            // has a case.
            switch(logLevel) {

                case INFO:
                    android.util.Log.i(tag, message);
                    break;
                case DEBUG:
                    android.util.Log.d(tag, message);
                    break;
                case VERBOSE:
                    android.util.Log.v(tag, message);
                    break;
                case WARNING:
                    android.util.Log.w(tag, message);
                    break;
                case ERROR:
                    android.util.Log.e(tag, message);
                    break;
            }

            // The listener sees each chunk separately, after the console write, and its exceptions
            // never reach the caller.
            if (listener != null) {
                try {
                    listener.onLog(logLevel, tag, message);
                } catch (Exception e) {

                }
            }
        }

        /**
         * Follows getCause to list the throwable and each cause in order, then writes each one's
         * toString and stack frames, with a "Caused by" line between them; null gives an empty
         * string.
         */
        private static String throwableString(Throwable throwable) {

            StringBuilder sb = new StringBuilder();

            if (throwable != null) {

                //Getting the causes of the Exception, in case it is chained

                ArrayList<Throwable> throwableList = new ArrayList<>();
                Throwable current = throwable;

                while(current != null) {
                    throwableList.add(current);
                    current = current.getCause();
                }

                for(int i = 0; i < throwableList.size(); i++) {

                    if (i != 0) {
                        sb.append("\tCaused by:\n");
                    }

                    Throwable cause = throwableList.get(i);
                    if (cause != null) {

                        sb.append(cause.toString()).append("\n");
                        StackTraceElement[] stackTraceElements = cause.getStackTrace();
                        if (stackTraceElements != null) {
                            for (int j = 0; j < stackTraceElements.length; j++) {
                                sb.append("\tat ").append(stackTraceElements[j].toString()).append("\n");
                            }
                        }
                    }
                }
            }

            return sb.toString();
        }
    }

    /**
     * Called from printMessage once per printed chunk; entries that are only queued never reach
     * it.
     */
    public interface LogListener {
        void onLog(LogLevel logLevel, String tag, String message);
    }

    // endregion
}

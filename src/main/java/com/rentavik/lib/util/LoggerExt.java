package com.rentavik.lib.util;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logger of the library. Messages are {@link MessageFormat} patterns ("{0}"), formatted only when
 * arguments are given, and written to the Android log under the given tag.
 */
public final class LoggerExt {
    private static final LoggerExt INSTANCE = new LoggerExt();

    private LoggerExt() {
    }

    public static LoggerExt getInstance() {
        return INSTANCE;
    }

    public void logInfo(String tag, String pattern, Object... args) {
        Log.i(tag, format(pattern, args));
    }

    public void logDebug(String tag, String pattern, Object... args) {
        Log.d(tag, format(pattern, args));
    }

    public void logWarning(String tag, String pattern, Object... args) {
        Log.w(tag, format(pattern, args));
    }

    public void logError(String tag, String pattern, Object... args) {
        Log.e(tag, format(pattern, args));
    }

    public void logThrowable(String tag, Throwable throwable) {
        // String.valueOf turns a missing message into "null"; the stack trace goes to the log with
        // it.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    /** A null pattern, such as a missing exception message, is logged as "null". */
    private static String format(String pattern, Object[] args) {
        // Without arguments the pattern is logged as it is, so braces and apostrophes in plain
        // messages are not read as MessageFormat syntax.
        return (args == null || args.length == 0 || pattern == null)
                ? String.valueOf(pattern) : MessageFormat.format(pattern, args);
    }
}

/*
 * Routes log calls either to a pluggable LogListener or, when none is set, to android.util.Log,
 * each level gated by its own static switch. Every call first builds a tag from the caller's stack
 * frame via StackTraceHelper and formatTag, so each message carries class, method and line. All
 * state is static and shared process-wide, so setting listener or tag affects every later call.
 */
package com.b.a.logging;

import android.text.TextUtils;
import android.util.Log;

/**
 * DEBUG/ERROR/VERBOSE/INFO/WARN/ASSERT Log 控制
 */
public class Logger {

    public static interface LogListener {

        void debug(String tag, String msg);

        void errorWithCause(String tag, String msg, Throwable throwable);

        void warn(String tag, Throwable throwable);

        void error(String tag, String msg);

    }

    /**
     * When non-null it receives every message instead of android.util.Log; it is read on each
     * call, so it can be swapped at runtime.
     */
    public static LogListener listener;
    public static String tag = "";

    public static boolean debugEnabled = true;
    public static boolean errorEnabled = true;
    public static boolean verboseEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean assertEnabled = true;


    /**
     * Builds e.g. "Foo.run(L:42)" from a frame for com.x.Foo; with tag "App" it becomes
     * "App:Foo.run(L:42)". A class name without dots keeps its full name, since lastIndexOf
     * returns -1 and the substring starts at 0.
     */
    private static String formatTag(StackTraceElement stackTraceElement) {
        String classNameFull = stackTraceElement.getClassName();
        String className = classNameFull.substring(classNameFull.lastIndexOf(".") + 1);
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();
        String out = String.format("%s.%s(L:%d)", className, methodName, lineNumber);
        return !TextUtils.isEmpty(tag) ? tag + ":" + out : out;
    }

    public static void debug(String msg) {
        if (debugEnabled) {
            String callerTag = formatTag(StackTraceHelper.getCallerElement());
            if (listener != null) {
                listener.debug(callerTag, msg);
            } else {
                Log.d(callerTag, msg);
            }
        }
    }

    public static void error(String msg) {
        if (errorEnabled) {
            String callerTag = formatTag(StackTraceHelper.getCallerElement());
            if (listener != null) {
                listener.error(callerTag, msg);
            } else {
                Log.e(callerTag, msg);
            }
        }
    }

    public static void errorWithCause(String msg, Throwable throwable) {
        if (errorEnabled) {
            String callerTag = formatTag(StackTraceHelper.getCallerElement());
            if (listener != null) {
                listener.errorWithCause(callerTag, msg, throwable);
            } else {
                Log.e(callerTag, msg, throwable);
            }
        }
    }

    public static void warn(Throwable throwable) {
        if (warnEnabled) {
            String callerTag = formatTag(StackTraceHelper.getCallerElement());
            if (listener != null) {
                listener.warn(callerTag, throwable);
            } else {
                Log.w(callerTag, throwable);
            }
        }
    }

}

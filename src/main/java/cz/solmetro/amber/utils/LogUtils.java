/*
 * Thin wrappers over android.util.Log, plus a formatter that returns a stack trace as text.
 */
package cz.solmetro.amber.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logcat helpers; nothing here is written to the application log table.
 */
public final class LogUtils {

    private static final String LIFECYCLE_TAG = "lifecycle";

    private LogUtils() {
    }

    /**
     * The stack trace as printStackTrace writes it, causes included; null gives "".
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            // Returning an empty string rather than null lets callers concatenate the result
            // without a check.
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * Logs a lifecycle step of a component, e.g. "CustomerListFragment@1a2b3c: onResume".
     */
    public static void logClassLifecycle(Object component, String message) {
        // identityHashCode tells instances apart even when a class overrides hashCode, and the
        // fixed tag lets all lifecycle lines be filtered together.
        Log.d(LIFECYCLE_TAG, component.getClass().getSimpleName() + "@"
                + Integer.toHexString(System.identityHashCode(component)) + ": " + message);
    }
}

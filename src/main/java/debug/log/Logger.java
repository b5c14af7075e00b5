/*
 * Writes error and debug lines to the Android log under one fixed tag. When format arguments are
 * given, the message is formatted with String.format first.
 */
package debug.log;

import android.util.Log;

/** Static logger: formats its message with String.format when arguments are given. */
public class Logger {

    private static final String TAG = "miptvshow";

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void e(Throwable t, String message, Object... args) {
        Log.e(TAG, format(message, args), t);
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged exactly as it is, so a literal '%' in it cannot
        // cause a format error.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}

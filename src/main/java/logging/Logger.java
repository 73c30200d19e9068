/*
 * Writes log lines through android.util.Log under one fixed tag. debug and info format their
 * arguments; warn and error log the message as given.
 */
package logging;

import android.util.Log;

/**
 * The app's log: String.format-style messages under one tag.
 */
public final class Logger {

    private static final String TAG = "ScreenRecorder";

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(Throwable error, String message) {
        Log.e(TAG, message, error);
    }

    /**
     * With no arguments the text is logged unchanged, so a stray % does not throw.
     */
    private static String format(String format, Object... args) {
        return args.length == 0 ? format : String.format(format, args);
    }
}

package au.com.welvavan.evie.Models;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Static logging over android.util.Log under the tag "Evie"; a null message is logged as "null".
 */
public final class Logger {

    private static final String TAG = "Evie";

    private Logger() {
    }

    public static void log(String message) {
        // This logs at info level, the same as info.
        Log.i(TAG, text(message));
    }

    public static void debug(String message) {
        Log.d(TAG, text(message));
    }

    public static void info(String message) {
        Log.i(TAG, text(message));
    }

    /**
     * Formats with Locale.ENGLISH; a format that does not fit its arguments is logged as written.
     */
    public static void info(String format, Object... args) {
        String message;
        try {
            // Locale.ENGLISH keeps the decimal point a dot whatever the device language, e.g. 1.5,
            // not 1,5.
            message = String.format(Locale.ENGLISH, format, args);
        } catch (IllegalFormatException | NullPointerException e) {
            // A null format ends up logged as "null".
            message = format;
        }
        info(message);
    }

    public static void warn(String message) {
        Log.w(TAG, text(message));
    }

    public static void error(String message) {
        Log.e(TAG, text(message));
    }

    private static String text(String message) {
        return message == null ? "null" : message;
    }
}

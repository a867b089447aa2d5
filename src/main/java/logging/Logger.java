package logging;

import android.util.Log;

/**
 * The app's log: caught failures and debug notes go to the Android log under the caller's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, Throwable t) {
        Log.d(tag, String.valueOf(t), t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logError(String tag, Throwable t) {
        error(tag, t);
    }
}

/*
 * Sends each message and its throwable to Logcat at error level under the caller's tag. logError
 * is a second name for error.
 */
package lucky.music.player.mp3.trending.utils;

import android.util.Log;

/** Stands for the remote error log: writes to Logcat only. */
public class Logger {

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logError(String tag, String message, Throwable error) {
        error(tag, message, error);
    }
}

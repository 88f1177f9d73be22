/*
 * Writes each message to Logcat at info level under the class's tag, and keeps nothing else.
 */
package lucky.music.player.mp3.trending.utils;

import android.util.Log;

/** Stands for the crash reporter's breadcrumb log: writes to Logcat only. */
public class CrashlyticsLogger {

    public static void logToCrashlytics(String message) {
        Log.i("CrashlyticsLogger", message);
    }
}

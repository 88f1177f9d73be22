/*
 * Writes analytics events, page views and errors to Logcat under one tag. The Context parameter is
 * never read. trackEvent, logScreen and trackPage only forward to logEvent and logPageView, so all
 * output comes from three log lines.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.util.Log;

/** Stands for the analytics service: events, pages and errors go to Logcat only. */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    /**
     * Produces the same line as the four-argument form, with the value appended after one more " /
     * " separator.
     */
    public static void logEvent(Context context, String category, String action, String label, long value) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label + " / " + value);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public static void logPageView(Context context, String page) {
        Log.i(TAG, "page: " + page);
    }

    public static void logScreen(Context context, String screen) {
        logPageView(context, screen);
    }

    public static void trackPage(Context context, String page) {
        logPageView(context, page);
    }

    /**
     * isCaught only chooses the word shown in the message. Passing the throwable to Log.e puts its
     * stack trace in the log.
     */
    public static void logError(Context context, String log, Throwable error, boolean isCaught) {
        Log.e(TAG, "error (" + (isCaught ? "caught" : "uncaught") + "): " + log, error);
    }
}

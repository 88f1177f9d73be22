/*
 * Holds one Context for the whole process; init writes it and getContext reads it. getContext
 * returns null until init has run.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;

/** Holds the application context for code that has no context of its own; App calls init at start. */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
    private volatile Context context;

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        Context app = context.getApplicationContext();
        // Keeps the application context so that no activity is held, and falls back to the given
        // context when it has none. The field is volatile, so threads that read later see the
        // write.
        INSTANCE.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }
}

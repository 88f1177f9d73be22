/*
 * One SQLiteOpenHelper for library.db at schema version 1; its three tables are created on first
 * open. get() keeps a single instance and replaces it whenever a different application context
 * arrives.
 */
package lucky.music.player.mp3.trending.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own store: scan folder settings (incl_excl), play history for the recent and top
 * lists (history) and per-file playback records of the folder explorer (recent_media).
 */
public class LibraryDatabase extends SQLiteOpenHelper {
    private static LibraryDatabase instance;
    private final Context app;

    /** One helper per application context (a new application, as in each test, gets a new one). */
    public static synchronized LibraryDatabase get(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity, so only a different context object builds a new helper.
        if (instance == null || instance.app != app) {
            instance = new LibraryDatabase(app);
        }
        return instance;
    }

    private LibraryDatabase(Context app) {
        super(app, "library.db", null, 1);
        this.app = app;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(path, type) lets a path appear once per type, never twice with the same type.
        db.execSQL("CREATE TABLE incl_excl (path TEXT NOT NULL, type INTEGER NOT NULL, UNIQUE(path, type))");
        // One row per song id, with a count and a last-played value that are both required.
        db.execSQL("CREATE TABLE history (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL, last_played INTEGER NOT NULL)");
        // Keyed by path, so each file has at most one playback record.
        db.execSQL("CREATE TABLE recent_media (path TEXT PRIMARY KEY, position INTEGER NOT NULL, duration INTEGER NOT NULL, last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}

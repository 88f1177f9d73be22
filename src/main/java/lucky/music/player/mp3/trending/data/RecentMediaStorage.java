/*
 * Reads one recent_media row by exact path through LibraryDatabase and returns it as a DBBean.
 * Only the application context is kept, so the object can outlive the screen that made it.
 */
package lucky.music.player.mp3.trending.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Per-file playback records (last position) shown by the folder explorer, keyed by path. */
public class RecentMediaStorage {
    private final Context context;

    public RecentMediaStorage(Context context) {
        this.context = context.getApplicationContext();
    }

    public static class DBBean {
        public String path;
        /** Last position reached, in milliseconds. */
        public long position;
        public long duration;
        public long lastPlayed;
    }

    /** The record for path, or null if the file was never played. */
    public DBBean load(String path) {
        SQLiteDatabase db = LibraryDatabase.get(context).getReadableDatabase();
        // Columns are requested in the order that the reads below use as indexes 0 to 3; changing
        // one means changing the other.
        Cursor c = db.query("recent_media", new String[]{"path", "position", "duration", "last_played"},
                "path = ?", new String[]{path}, null, null, null);
        try {
            // A missing row gives null; the finally block still closes the cursor.
            if (!c.moveToFirst()) return null;
            DBBean bean = new DBBean();
            bean.path = c.getString(0);
            bean.position = c.getLong(1);
            bean.duration = c.getLong(2);
            bean.lastPlayed = c.getLong(3);
            return bean;
        } finally {
            c.close();
        }
    }
}

/*
 * Reads and writes the "incl_excl" table of the library database through one shared instance.
 * Every write ends by clearing SongRepository's cache so the next load reflects the change. Reads
 * return items sorted by path. updateItems applies its inserts and deletes in a single
 * transaction.
 */
package lucky.music.player.mp3.trending.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.data.LibraryDatabase;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.InclExclItem;

/**
 * The app's list of scan folder settings. Folders stored as InclExclItem.EXCLUDE are left out of
 * the library; any change drops the repository's cached song list.
 */
public class MediaStoreScanner {
    /**
     * Created eagerly when the class loads. The instance holds no state; each call gets the
     * database from the Context it is given.
     */
    private static final MediaStoreScanner INSTANCE = new MediaStoreScanner();

    public static MediaStoreScanner getInstance() {
        return INSTANCE;
    }

    public List<InclExclItem> getAllItems(Context context) {
        return query(context, null, null);
    }

    public List<InclExclItem> getItems(Context context, int type) {
        // The type is bound as a string argument, e.g. EXCLUDE becomes "1".
        return query(context, "type = ?", new String[]{String.valueOf(type)});
    }

    public void add(Context context, InclExclItem item) {
        SQLiteDatabase db = LibraryDatabase.get(context).getWritableDatabase();
        insert(db, item);
        // The cache is cleared after the insert, so a load that follows sees the new setting.
        SongRepository.getInstance().clear();
    }

    /** Stores each path in addPaths as an exclusion and removes every item of deleteItems. */
    public void updateItems(Context context, List<String> addPaths, List<InclExclItem> deleteItems) {
        SQLiteDatabase db = LibraryDatabase.get(context).getWritableDatabase();
        // All inserts and deletes commit together or not at all, and endTransaction in the finally
        // block rolls back if any step throws.
        db.beginTransaction();
        try {
            for (String path : addPaths) {
                insert(db, new InclExclItem(path, InclExclItem.EXCLUDE));
            }
            // Inserts run before deletes, so a path both added and deleted as EXCLUDE in one call
            // ends up removed. A delete matches on both path and type.
            for (InclExclItem item : deleteItems) {
                db.delete("incl_excl", "path = ? AND type = ?", new String[]{item.path, String.valueOf(item.type)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reached only after the transaction has ended normally. If the body throws, the exception
        // propagates and the cache is not cleared.
        SongRepository.getInstance().clear();
    }

    private static void insert(SQLiteDatabase db, InclExclItem item) {
        ContentValues values = new ContentValues();
        values.put("path", item.path);
        values.put("type", item.type);
        // A row that breaks a table constraint is skipped without error, so adding an already
        // stored row does nothing.
        db.insertWithOnConflict("incl_excl", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private static List<InclExclItem> query(Context context, String selection, String[] args) {
        List<InclExclItem> items = new ArrayList<>();
        SQLiteDatabase db = LibraryDatabase.get(context).getReadableDatabase();
        // Sorted by path. With null selection and args, every row is returned.
        Cursor c = db.query("incl_excl", new String[]{"path", "type"}, selection, args, null, null, "path");
        try {
            while (c.moveToNext()) {
                items.add(new InclExclItem(c.getString(0), c.getInt(1)));
            }
        } finally {
            // Closed in the finally block, even if reading a row throws.
            c.close();
        }
        return items;
    }
}

/*
 * Runs a Query on the calling thread through the ContentResolver and hands each row to a
 * RowMapper. The cursor is closed even when mapping throws. MediaStoreQuery and SongRepository
 * build on this for their Observables and song lists.
 */
package lucky.music.player.mp3.trending.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.models.Query;

/** Runs a Query through the ContentResolver and maps each row. */
public final class CursorQueries {

    /** Turns the cursor's current row into one item. */
    public interface RowMapper<T> {
        /**
         * Called once per row while the cursor sits on that row; it must copy values out rather
         * than keep the cursor, which is closed after the loop.
         */
        T map(Cursor cursor);
    }

    /** One item per row in cursor order; an empty list when the query gives no cursor. */
    public static <T> List<T> queryList(Context context, RowMapper<T> mapper, Query query) {
        List<T> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(query.uri, query.projection, query.selection, query.args, query.sort);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    items.add(mapper.map(cursor));
                }
            } finally {
                // Runs even if a mapper throws; the exception then propagates and the partial list
                // is discarded.
                cursor.close();
            }
        }
        return items;
    }
}

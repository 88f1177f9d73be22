/*
 * Looks up media store songs by id or by file path, turns cursors into Song lists, and builds
 * album art URIs for a list of songs. forIds runs one query for all the ids and then puts the
 * results back into the order the caller gave. getSongForId is forIds with one id. getSongFromPath
 * uses the same Song query with a path filter. Every query starts from Song.getQuery and reads
 * rows through the Song(Cursor) constructor, so it depends on Song.PROJECTION.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lucky.music.player.mp3.trending.data.CursorQueries;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Song;

/** Songs of the media store looked up by id or path, kept in the order the ids are given. */
public final class SortedSongs {
    /**
     * Base URI for the album art. getCoverUrls appends an album id to it, so album 42 becomes
     * ".../albumart/42".
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    /** The songs of a cursor made with Song.PROJECTION, in cursor order; closes the cursor. */
    public static ArrayList<Song> fromQuery(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        // A null cursor gives an empty list rather than an exception.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    songs.add(new Song(cursor));
                }
            } finally {
                // The cursor is closed in the finally block, so it is closed even when
                // Song(cursor) throws part way. Callers must not use the cursor after this
                // returns.
                cursor.close();
            }
        }
        return songs;
    }

    /**
     * Same result as fromQuery, returned as a List. This method also closes the cursor.
     */
    public static List<Song> getSongs(Cursor cursor) {
        return fromQuery(cursor);
    }

    /** The media store songs with these ids, in the given order; ids no longer stored are skipped. */
    public static ArrayList<Song> forIds(Context context, List<Long> ids) {
        ArrayList<Song> result = new ArrayList<>();
        // Returns an empty list at once, without running a query.
        if (ids.isEmpty()) return result;
        StringBuilder in = new StringBuilder();
        String[] args = new String[ids.size()];
        // Builds one placeholder per id and passes the ids as arguments. For ids [7, 3] the clause
        // is "IN (?,?)" with args {"7", "3"}.
        for (int i = 0; i < ids.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        Query q = Song.getQuery();
        // This replaces the IS_MUSIC and non-empty-title selection that getQuery sets. Any audio
        // row with a listed id matches, music or not. The sort order from getQuery stays, but the
        // loop below imposes the caller's order.
        q.selection = MediaStore.Audio.Media._ID + " IN (" + in + ")";
        q.args = args;
        Map<Long, Song> byId = new HashMap<>();
        for (Song song : CursorQueries.queryList(context, Song::new, q)) {
            byId.put(song.songId, song);
        }
        // Goes through the ids, not the query rows, so the result follows the caller's order. Ids
        // with no row are skipped, and an id listed twice gives the same Song twice.
        for (Long id : ids) {
            Song song = byId.get(id);
            if (song != null) result.add(song);
        }
        return result;
    }

    public static Song getSongForId(Context context, long id) {
        List<Song> songs = forIds(context, java.util.Collections.singletonList(id));
        // Returns null when the id has no row in the store.
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** The stored song of this file, or null. */
    public static Song getSongFromPath(Context context, String path) {
        Query q = Song.getQuery();
        // As in forIds, this replaces the music filter. The match is exact string equality on
        // DATA, and only the first row is returned if several rows match.
        q.selection = MediaStore.Audio.Media.DATA + " = ?";
        q.args = new String[]{path};
        List<Song> songs = CursorQueries.queryList(context, Song::new, q);
        return songs.isEmpty() ? null : songs.get(0);
    }

    /** Album art URIs of the songs' albums, each once, in song order. */
    public static List<String> getCoverUrls(Context context, List<Song> songs) {
        // The LinkedHashSet drops repeated albums and keeps first-seen order. Songs from albums 5,
        // 9, 5 give two URIs: album 5, then album 9. An empty song list gives an empty list.
        Set<Long> albumIds = new LinkedHashSet<>();
        for (Song song : songs) {
            albumIds.add(song.albumId);
        }
        List<String> urls = new ArrayList<>();
        for (Long albumId : albumIds) {
            urls.add(ContentUris.withAppendedId(ALBUM_ART, albumId).toString());
        }
        return urls;
    }
}

/*
 * Reads the recently played and top tracks lists from the history table of the app's database and
 * maps them onto Song rows. query selects up to 100 or 50 song ids with a positive last_played or
 * play_count. It resolves those ids through SortedSongs.forIds and copies each Song into a
 * MatrixCursor shaped like Song.PROJECTION. recordPlay updates a song's existing row and inserts
 * one only for a song not yet recorded.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.data.LibraryDatabase;
import lucky.music.player.mp3.trending.models.Song;

/**
 * The auto lists built from the app's play history: recently played (newest first) and top
 * tracks (most played first). The player records each started song with recordPlay;
 * MusicUtils' clear calls zero last_played or play_count.
 */
public final class SongSourceQueries {
    public static final int RECENT_LIMIT = 100;
    public static final int TOP_LIMIT = 50;

    public enum SongSource {
        RecentSongs, TopTracks
    }

    /** The same list kinds under the name the playlist tab uses. */
    public static final class QueryType {
        public static final SongSource RecentSongs = SongSource.RecentSongs;
        public static final SongSource TopTracks = SongSource.TopTracks;
    }

    /**
     * The list's songs that are still in the media store, in list order, as a cursor with the
     * columns of Song.PROJECTION (read it with SortedSongs).
     */
    public static Cursor query(Context context, SongSource source) {
        // Top tracks break play-count ties by recency, e.g. of two songs with 5 plays the one
        // played last comes first.
        String order = source == SongSource.TopTracks ? "play_count DESC, last_played DESC" : "last_played DESC";
        int limit = source == SongSource.TopTracks ? TOP_LIMIT : RECENT_LIMIT;
        List<Long> ids = new ArrayList<>();
        SQLiteDatabase db = LibraryDatabase.get(context).getReadableDatabase();
        Cursor c = db.query("history", new String[]{"song_id"},
                source == SongSource.TopTracks ? "play_count > 0" : "last_played > 0", null, null, null, order, String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        // Row values follow Song.PROJECTION's column order, so the two must change together.
        MatrixCursor result = new MatrixCursor(Song.PROJECTION);
        for (Song s : SortedSongs.forIds(context, ids)) {
            result.addRow(new Object[]{s.songId, s.albumId, s.artistId, s.title, s.artist, s.album,
                    s.duration, s.track, s.path, s.size, s.dateAdded});
        }
        return result;
    }

    /** Counts one play of the song and makes it the most recent. */
    public static void recordPlay(Context context, long songId) {
        SQLiteDatabase db = LibraryDatabase.get(context).getWritableDatabase();
        // Milliseconds, unlike the media store's seconds used by LastAddedSongs.
        long now = System.currentTimeMillis();
        // For a recorded song the update counts the play. For a new song it changes nothing, and
        // the insert below adds a row with count 1.
        db.execSQL("UPDATE history SET play_count = play_count + 1, last_played = ? WHERE song_id = ?",
                new Object[]{now, songId});
        ContentValues values = new ContentValues();
        values.put("song_id", songId);
        values.put("play_count", 1);
        values.put("last_played", now);
        // CONFLICT_IGNORE skips the insert when it clashes with an existing row for the song, so a
        // play already counted by the update is not added twice.
        db.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}

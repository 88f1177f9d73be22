/*
 * Builds the last-added query by adding a lower bound on DATE_ADDED to Song's base query and
 * sorting newest first.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import lucky.music.player.mp3.trending.data.CursorQueries;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.AppPreferences;

/**
 * The "last added" auto list: songs added to the media store in the last four weeks and after
 * the list was last cleared (AppPreferences' cutoff), newest first.
 */
public final class LastAddedSongs {
    /**
     * 28 days in seconds (2,419,200), matching DATE_ADDED, which is in seconds since the epoch.
     */
    public static final long WINDOW_SECONDS = 4L * 7 * 24 * 3600;

    public static List<Song> getLastAddedSongs(Context context) {
        // The later bound wins: a list cleared three days ago uses that cutoff over the 28-day
        // window. The > test then also excludes a song added exactly at the bound.
        long since = Math.max(System.currentTimeMillis() / 1000 - WINDOW_SECONDS,
                AppPreferences.getInstance(context).getLastAddedCutoff());
        Query q = Song.getQuery();
        q.selection = q.selection + " AND " + MediaStore.Audio.Media.DATE_ADDED + " > ?";
        // q.args is replaced outright, so the one ? added here must be the only placeholder in the
        // selection.
        q.args = new String[]{String.valueOf(since)};
        q.sort = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        return CursorQueries.queryList(context, Song::new, q);
    }

    public static List<Song> getSongs(Context context) {
        return getLastAddedSongs(context);
    }
}

/*
 * Keeps the favourites playlist in the media store and builds the playlist tab's list.
 * getFavouritePlaylistId finds the favourites id in three steps: first the id saved in the default
 * shared preferences, then the localized name, and last a newly inserted playlist. It then saves
 * whichever id it ended with. isFavourite, addFavourite and removeFavourite all reach the members
 * through members(), so each call resolves that id again and may create the playlist. getPlaylists
 * puts the fixed auto entries first and moves the favourites to the front of the real playlists.
 */
package lucky.music.player.mp3.trending.dataloaders;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.Artist;

/**
 * The playlists of the playlist tab. Favourites are a media store playlist named
 * R.string.my_favourite, made on first use; its id is kept in the app's preferences. The auto
 * lists have the fixed negative ids below.
 */
public final class FavouriteManager {
    /**
     * The auto lists use negative ids so they stay apart from stored playlist ids, which the
     * lookup below accepts only when zero or more.
     */
    public static final long LAST_ADDED_ID = -1;
    public static final long RECENTLY_PLAYED_ID = -2;
    public static final long TOP_TRACKS_ID = -3;
    /**
     * Preference key of the saved favourites id; a missing key reads as -1, which skips the id
     * lookup.
     */
    private static final String PREF_FAVOURITE_ID = "favourite_playlist_id";

    /** The favourite playlist's id, making the playlist if it is missing. */
    public static synchronized long getFavouritePlaylistId(Context context) {
        // The method is synchronized on the class, so concurrent first calls in this process
        // cannot each insert a favourites playlist.
        ContentResolver resolver = context.getContentResolver();
        long stored = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_FAVOURITE_ID, -1);
        String name = context.getString(R.string.my_favourite);
        // The saved id is used only if a playlist with that id still exists; e.g. saved 12 with
        // playlist 12 deleted gives -1 and falls through to the name lookup.
        long id = stored >= 0 ? findPlaylist(resolver, MediaStore.Audio.Playlists._ID + " = ?", String.valueOf(stored)) : -1;
        // Matching by name reuses a playlist made earlier under the same localized name instead of
        // inserting a second one.
        if (id < 0) id = findPlaylist(resolver, MediaStore.Audio.Playlists.NAME + " = ?", name);
        if (id < 0) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            // A null insert result leaves id at -1.
            Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
            id = uri != null ? ContentUris.parseId(uri) : -1;
        }
        // Writes the preference only when the id changed, e.g. saved -1 and found 7 stores 7;
        // apply writes it asynchronously.
        if (id != stored) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_FAVOURITE_ID, id).apply();
        }
        return id;
    }

    /**
     * Counts the favourites' member rows with this audio id; a null cursor counts as not a
     * favourite.
     */
    public static boolean isFavourite(Context context, long songId) {
        Cursor c = context.getContentResolver().query(members(context),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID},
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(songId)}, null);
        if (c == null) return false;
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /** Appends the song to the favourites; the new member row id, or 0 if it was already there. */
    public static long addFavourite(Context context, long songId) {
        // A duplicate add returns 0 and leaves the store untouched.
        if (isFavourite(context, songId)) return 0;
        Uri members = members(context);
        // PLAY_ORDER becomes the current member count, so with 3 members the new song gets order
        // 3.
        int count = 0;
        Cursor c = context.getContentResolver().query(members, new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
        if (c != null) {
            count = c.getCount();
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songId);
        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, count);
        Uri uri = context.getContentResolver().insert(members, values);
        return uri != null ? ContentUris.parseId(uri) : 0;
    }

    /** The number of member rows removed. */
    public static int removeFavourite(Context context, long songId) {
        // Deletes every member row with this audio id, so a song listed twice is removed entirely.
        return context.getContentResolver().delete(members(context),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(songId)});
    }

    /**
     * Deletes the playlist row by id; the saved favourites id is left as is and is re-checked by
     * the next getFavouritePlaylistId call.
     */
    public static void deletePlaylist(Context context, long playlistId) {
        context.getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
    }

    /**
     * The auto lists first when shown, then the favourites, then the other playlists by name.
     * trackCount and thumbnail are left for the caller to fill.
     */
    public static List<Artist> getPlaylists(Context context, boolean showAutoPlaylists) {
        List<Artist> playlists = new ArrayList<>();
        if (showAutoPlaylists) {
            playlists.add(new Artist(LAST_ADDED_ID, context.getString(R.string.data_last_added), 0));
            playlists.add(new Artist(RECENTLY_PLAYED_ID, context.getString(R.string.data_recently_played), 0));
            playlists.add(new Artist(TOP_TRACKS_ID, context.getString(R.string.data_top_tracks), 0));
        }
        // Resolving the favourites id here may create that playlist, so the favourites always
        // appear in the list.
        long favouriteId = getFavouritePlaylistId(context);
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Artist playlist = new Artist(c.getLong(0), c.getString(1), 0);
                    if (playlist.artistId == favouriteId) {
                        // Index 3 puts the favourites right after the three auto entries, or at 0
                        // without them; the other playlists keep the cursor's name order.
                        playlists.add(showAutoPlaylists ? 3 : 0, playlist);
                    } else {
                        playlists.add(playlist);
                    }
                }
            } finally {
                c.close();
            }
        }
        return playlists;
    }

    /**
     * Member URI of the favourites playlist; every call re-resolves the id, which costs at least
     * one query.
     */
    private static Uri members(Context context) {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", getFavouritePlaylistId(context));
    }

    /**
     * Id of the first playlist matching the one-argument selection, or -1 when none matches or the
     * query returns null.
     */
    private static long findPlaylist(ContentResolver resolver, String selection, String arg) {
        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, selection, new String[]{arg}, null);
        if (c == null) return -1;
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }
}

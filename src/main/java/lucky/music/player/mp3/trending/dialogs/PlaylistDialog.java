/*
 * Lists the user's media store playlists, without the auto lists, and appends the dialog's songs
 * to the one tapped. The song ids travel in the fragment arguments, so they survive the fragment
 * being recreated. addToPlaylist reads the playlist's current members and highest play order,
 * skips songs already present, and bulk-inserts the rest after the last position. It then reports
 * the number added and sends a local broadcast with the playlist id.
 */
package lucky.music.player.mp3.trending.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.models.Artist;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/** "Add to playlist": pick a playlist and the songs are appended to it. */
public class PlaylistDialog extends DialogFragment {
    private static final String KEY_SONG_IDS = "song_ids";

    public static PlaylistDialog newInstance(Song song) {
        return newInstance(new long[]{song.songId});
    }

    public static PlaylistDialog newInstance(long[] songIds) {
        PlaylistDialog dialog = new PlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(KEY_SONG_IDS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        // Without arguments the empty array makes a tap add nothing, though the notice and
        // broadcast still go out.
        final long[] songIds = getArguments() != null ? getArguments().getLongArray(KEY_SONG_IDS) : new long[0];
        // false leaves out the auto lists, whose negative ids are not media store playlists;
        // names[i] and playlists.get(which) share indices.
        final List<Artist> playlists = FavouriteManager.getPlaylists(context, false);
        CharSequence[] names = new CharSequence[playlists.size()];
        for (int i = 0; i < names.length; i++) names[i] = playlists.get(i).name;
        return new AlertDialog.Builder(context)
                .setTitle(R.string.playlist_dialog_title)
                .setItems(names, (d, which) -> addToPlaylist(context, playlists.get(which).artistId, songIds))
                .create();
    }

    /** Appends the songs not yet in the playlist after its last member and tells the lists. */
    private static void addToPlaylist(Context context, long playlistId, long[] songIds) {
        ContentResolver resolver = context.getContentResolver();
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Set<Long> present = new HashSet<>();
        // order ends one past the largest PLAY_ORDER, e.g. members at 0, 1 and 5 give 6, so new
        // rows come after any gaps.
        int order = 0;
        Cursor c = resolver.query(members, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                present.add(c.getLong(0));
                order = Math.max(order, c.getInt(1) + 1);
            }
            c.close();
        }
        List<ContentValues> rows = new ArrayList<>();
        for (long id : songIds) {
            // Set.add returns false for ids already in the playlist or repeated in songIds, e.g.
            // songIds {4, 4, 9} with 9 present appends one row, for 4.
            if (!present.add(id)) continue;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            rows.add(values);
        }
        // bulkInsert is skipped for an empty batch, leaving added at 0.
        int added = rows.isEmpty() ? 0 : resolver.bulkInsert(members, rows.toArray(new ContentValues[0]));
        MusicUtils.notifySongsAdded(context, added);
        // A local broadcast, so only receivers registered with LocalBroadcastManager for this
        // action see it.
        Intent update = new Intent("action_update_playlist_action");
        update.putExtra("playlist_id", playlistId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(update);
    }
}

package lucky.music.player.mp3.trending.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.o;
import android.widget.EditText;
import android.widget.Toast;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.SetNewPlaylistActivity;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;

/**
 * Asks for a playlist name. Without a playlist id it makes a new media store playlist and opens
 * the song picker to fill it; with one it renames that playlist. Names already taken are refused.
 */
public class CreatePlaylistDialog extends o {

    public static CreatePlaylistDialog newInstance() {
        return newInstance(-1, null);
    }

    public static CreatePlaylistDialog newInstance(long playlistId, String name) {
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putLong("playlist_id", playlistId);
        args.putString("playlist_name", name);
        dialog.g(args);
        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        final Activity activity = k();
        final long playlistId = h().getLong("playlist_id", -1);
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.playlists_name_hint);
        input.setText(h().getString("playlist_name"));
        return new AlertDialog.Builder(activity)
                .setTitle(playlistId < 0 ? R.string.playlists_new_title : R.string.playlists_rename_title)
                .setView(input)
                .setPositiveButton(playlistId < 0 ? R.string.playlists_create : R.string.playlists_rename,
                        (d, which) -> save(activity, playlistId, input.getText().toString().trim()))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    private static void save(Activity activity, long playlistId, String name) {
        ContentResolver resolver = activity.getContentResolver();
        if (name.isEmpty()) return;
        if (exists(resolver, name)) {
            Toast.makeText(activity, R.string.playlists_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        if (playlistId >= 0) {
            resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
                    MediaStore.Audio.Playlists._ID + " = ?", new String[]{String.valueOf(playlistId)});
            PlaylistFragment.sendPlaylistUpdate(activity, playlistId);
            return;
        }
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return;
        long id = ContentUris.parseId(uri);
        PlaylistFragment.sendPlaylistUpdate(activity, id);
        SetNewPlaylistActivity.start(activity, id, name, new long[0]);
    }

    private static boolean exists(ContentResolver resolver, String name) {
        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[]{name}, null);
        if (c == null) return false;
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }
}

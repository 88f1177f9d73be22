/*
 * Shows a single-line text prompt and, on the positive button, makes a media store playlist under
 * the trimmed name. save drops empty names silently and rejects names already in use with a toast.
 * It then inserts the playlist and broadcasts the change through PlaylistFragment. Last, it opens
 * SetNewPlaylistActivity with the new id, the name and no preselected songs.
 */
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
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Toast;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.SetNewPlaylistActivity;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;

/**
 * Asks for a playlist name, makes a new media store playlist with it and opens the song picker to
 * fill it. Names already taken are refused.
 */
public class CreatePlaylistDialog extends DialogFragment {

    public static CreatePlaylistDialog newInstance() {
        return new CreatePlaylistDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once for the button callback, which runs after this method has returned.
        final Activity activity = getActivity();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.playlists_name_hint);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.playlists_new_title)
                .setView(input)
                .setPositiveButton(R.string.playlists_create,
                        (d, which) -> save(activity, input.getText().toString().trim()))
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }

    private static void save(Activity activity, String name) {
        ContentResolver resolver = activity.getContentResolver();
        // Input of only spaces arrives empty after trimming and is dropped without feedback.
        if (name.isEmpty()) return;
        // The name check runs before the insert, so a taken name shows a toast and adds no row.
        if (exists(resolver, name)) {
            Toast.makeText(activity, R.string.playlists_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // A null URI means the insert failed, so nothing is broadcast or opened.
        if (uri == null) return;
        long id = ContentUris.parseId(uri);
        PlaylistFragment.sendPlaylistUpdate(activity, id);
        // The empty array makes the picker start with no songs chosen.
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

/*
 * Dialog for renaming an album. newInstance stores the Album in the fragment arguments, and
 * onCreateDialog builds a text field prefilled with the current title. Save starts rename on an io
 * thread through RxJava. rename rewrites the album tag in each file of the album with
 * jaudiotagger, then updates the album name in the media store rows. The result is shown as a
 * toast on the main thread.
 */
package lucky.music.player.mp3.trending.tagger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.File;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.Album;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/** Renames an album: the album tag of each of its files and the media store rows. */
public class TaggerDialog extends DialogFragment {

    public static TaggerDialog newInstance(Album album) {
        TaggerDialog dialog = new TaggerDialog();
        Bundle args = new Bundle();
        // The Album travels as a Serializable in the arguments so the fragment can be rebuilt by
        // the system with its album.
        args.putSerializable("album", album);
        dialog.setArguments(args);
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "TAGGER");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments set by newInstance. Without them this throws.
        final Album album = (Album) getArguments().getSerializable("album");
        final EditText name = new EditText(getActivity());
        // Giving the field an id lets the framework save and restore the typed text when the
        // dialog is recreated.
        name.setId(android.R.id.edit);
        name.setSingleLine(true);
        name.setHint(R.string.albums_tagger_hint);
        name.setText(album.title);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.albums_tagger_title)
                .setView(name)
                .setNegativeButton(R.string.albums_tagger_cancel, null)
                .setPositiveButton(R.string.albums_tagger_save, (d, which) -> {
                    String title = name.getText().toString().trim();
                    // Input is trimmed first. A blank name, or one equal to the current title,
                    // does nothing and shows no toast.
                    if (!TextUtils.isEmpty(title) && !title.equals(album.title)) {
                        // The application context is passed because the work outlives the dialog
                        // and its activity.
                        save(getActivity().getApplicationContext(), album.albumId, title);
                    }
                })
                .create();
    }

    private static void save(final Context context, final long albumId, final String title) {
        // A one-element array so the lambda on the io thread can hand the row count to the
        // main-thread lambda, which cannot read a reassigned local.
        final int[] updated = new int[1];
        // rename runs on Schedulers.io and the toast on the main thread. If rename throws, only
        // the stack trace is printed and no toast appears.
        Completable.fromAction(() -> updated[0] = rename(context, albumId, title))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Toast.makeText(context, updated[0] > 0 ? R.string.albums_tagger_saved
                        : R.string.albums_tagger_failed, Toast.LENGTH_SHORT).show(),
                        Throwable::printStackTrace);
    }

    /** Writes the album tag into the album's files, then the new name into its media store rows. */
    static int rename(Context context, long albumId, String title) {
        String where = MediaStore.Audio.Media.ALBUM_ID + " = ?";
        String[] args = {String.valueOf(albumId)};
        // Rows are selected by ALBUM_ID, and only their file paths are read. The same where and
        // args are reused for the update below.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, where, args, null);
        // If the query returns null, no file is tagged, but the media store update below still
        // runs.
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Errors are caught per file, so one unreadable file does not stop the rest
                    // from being tagged.
                    try {
                        AudioFile file = AudioFileIO.read(new File(c.getString(0)));
                        file.getTagOrCreateAndSetDefault().setField(FieldKey.ALBUM, title);
                        file.commit();
                    } catch (Exception e) {
                        // a file that cannot take tags still gets the new name in the media store
                        e.printStackTrace();
                    }
                }
            } finally {
                // Closed in the finally block before the update runs, even if reading a path
                // throws.
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ALBUM, title);
        // Returns the number of rows updated. save shows the "saved" toast when this is more than
        // 0, whatever the file tagging did.
        return context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, where, args);
    }
}

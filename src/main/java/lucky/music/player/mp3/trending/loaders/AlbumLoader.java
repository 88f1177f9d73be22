/*
 * Looks up one album row in the external media store by id and maps its id, title, artist, artist
 * id, song count and first year into an Album.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import lucky.music.player.mp3.trending.models.Album;

/** Reads one album row of the media store. */
public final class AlbumLoader {

    /** The album with this id; an empty Album (id -1) when the store has none. */
    public static Album getAlbum(Context context, long albumId) {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.ARTIST_ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Albums.FIRST_YEAR},
                MediaStore.Audio.Albums._ID + " = ?", new String[]{String.valueOf(albumId)}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    // The column indices follow the projection order above, so the two must change
                    // together.
                    return new Album(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), c.getInt(4), c.getInt(5));
                }
            } finally {
                c.close();
            }
        }
        // Never returns null, so callers test for id -1; a null cursor also ends here.
        return new Album(-1, "", "", -1, 0, 0);
    }
}

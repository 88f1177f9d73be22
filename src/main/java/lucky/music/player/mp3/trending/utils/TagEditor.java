/*
 * Passes the caller's context and song straight to Navigator.openSongTagEditor.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;

import lucky.music.player.mp3.trending.models.Song;

/** Opens the tag editor for a song. */
public class TagEditor {

    public static void open(Context context, Song song) {
        Navigator.openSongTagEditor(context, song);
    }
}

/*
 * Reads a playlist's member rows through the media store members URI, sorted by PLAY_ORDER, and
 * maps them with the same Song constructor the library lists use.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.List;

import lucky.music.player.mp3.trending.data.CursorQueries;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Song;

/** The songs of a media store playlist in play order. */
public final class PlaylistSongs {

    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        // The clone leaves Song.PROJECTION itself unchanged for other queries.
        String[] projection = Song.PROJECTION.clone();
        // A member row's _id is the member's own id; the song is its audio_id.
        projection[0] = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        Query q = new Query.Builder()
                .uri(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId))
                .projection(projection)
                .sort(MediaStore.Audio.Playlists.Members.PLAY_ORDER)
                .build();
        return CursorQueries.queryList(context, Song::new, q);
    }

    public static List<Song> getSongs(Context context, long playlistId) {
        return getSongsInPlaylist(context, playlistId);
    }
}

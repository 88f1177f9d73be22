/*
 * A constructor-only subclass of SongListAdapter2 that passes the artist's songs and id straight
 * up, so every behaviour comes from the parent.
 */
package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;

import java.util.List;

import lucky.music.player.mp3.trending.models.Song;

/**
 * One artist's songs: the album strip (the artist's albums), the shuffle row and the song rows
 * of SongListAdapter2, playing under the artist's id.
 */
public class ArtistSongsAdapter extends SongListAdapter2 {

    public ArtistSongsAdapter(Activity activity, List<Song> songs, long artistId) {
        super(activity, songs, artistId);
    }
}

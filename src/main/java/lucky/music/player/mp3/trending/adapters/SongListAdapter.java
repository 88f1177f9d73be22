/*
 * A QueueAdapter that always passes editable=false. setSongs is a plain alias for updateData, so
 * notifying the list still falls to the caller.
 */
package lucky.music.player.mp3.trending.adapters;

import android.support.v7.app.AppCompatActivity;

import java.util.List;

import lucky.music.player.mp3.trending.models.Song;

/** The queue as the now playing screens list it: white rows, a tap plays that song. */
public class SongListAdapter extends QueueAdapter {

    public SongListAdapter(AppCompatActivity activity, List<Song> songs) {
        super(activity, songs, false);
    }

    public void setSongs(List<Song> songs) {
        updateData(songs);
    }
}

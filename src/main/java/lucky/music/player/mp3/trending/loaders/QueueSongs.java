/*
 * Turns the player's queue of song ids into Song objects through SortedSongs.forIds, keeping queue
 * order; a null queue gives an empty list.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.models.Song;

/** The player's queue as songs, in queue order. */
public final class QueueSongs {

    public static List<Song> getSongs(Context context) {
        long[] queue = MusicPlayer.getQueue();
        List<Long> ids = new ArrayList<>();
        if (queue != null) {
            for (long id : queue) ids.add(id);
        }
        return SortedSongs.forIds(context, ids);
    }
}

/*
 * Compares an old and a new Song list for the list-diff base class it extends, with null lists
 * counted as empty; song contents also depend on the shared playCountsById map in
 * PlaybackBroadcastHandler.
 */
package lucky.music.player.mp3.trending.diff;

import java.util.List;

import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

public class SongDiffCallback extends android.support.v7.e.b_2.a_2 {

    private List<Song> oldList;
    private List<Song> newList;

    public SongDiffCallback(List<Song> oldList, List<Song> newList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int a() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int b() {
        return oldList != null ? oldList.size() : 0;
    }

    @Override
    public boolean a(int newItemPosition, int oldItemPosition) {
        // Identity is songId equality, so a moved song is matched to its old position.
        return newList.get(newItemPosition).songId == oldList.get(oldItemPosition).songId;
    }

    @Override
    public boolean b(int newItemPosition, int oldItemPosition) {
        final Song newItem = newList.get(newItemPosition);
        final Song oldItem = oldList.get(oldItemPosition);
        // Contents count as unchanged only when the songs are equal and playCountsById has no key
        // equal to this song's albumId; if the map holds that albumId, the song is reported as
        // changed even though equals holds.
        return newItem.equals(oldItem) && !PlaybackBroadcastHandler.playCountsById.containsKey(newItem.albumId);
    }
}

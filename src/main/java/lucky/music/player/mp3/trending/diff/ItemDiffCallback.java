/*
 * Compares an old and a new Album list for the list-diff base class it extends, with null lists
 * counted as empty; album contents also depend on the shared playCountsById map in
 * PlaybackBroadcastHandler.
 */
package lucky.music.player.mp3.trending.diff;

import java.util.List;

import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

public class ItemDiffCallback extends android.support.v7.e.b_2.a_2 {

    private List<Album> oldList;
    private List<Album> newList;

    public ItemDiffCallback(List<Album> oldList, List<Album> newList) {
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
        // Identity is albumId equality, so the same album at a new index is matched rather than
        // removed and re-added.
        return newList.get(newItemPosition).albumId == oldList.get(oldItemPosition).albumId;
    }

    @Override
    public boolean b(int newItemPosition, int oldItemPosition) {
        final Album newItem = newList.get(newItemPosition);
        final Album oldItem = oldList.get(oldItemPosition);
        // Contents count as unchanged only when the albums are equal and playCountsById has no
        // entry for this albumId; an album with an entry is always reported as changed, even if
        // equals holds.
        return newItem.equals(oldItem) && !PlaybackBroadcastHandler.playCountsById.containsKey(newItem.albumId);
    }
}

/*
 * Compares an old and a new Playlist list for the list-diff base class it extends; the count
 * methods return zero for a null list, and the position methods take the new index first and the
 * old index second.
 */
package lucky.music.player.mp3.trending.diff;

import java.util.List;

import lucky.music.player.mp3.trending.models.Playlist;

public class ModelDiffCallback extends android.support.v7.e.b_2.a_2 {

    private List<Playlist> oldList;
    private List<Playlist> newList;

    public ModelDiffCallback(List<Playlist> oldList, List<Playlist> newList) {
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
        // Items match on playlistId alone; get on a null list throws, so both lists must be set
        // before positions are compared.
        return newList.get(newItemPosition).playlistId == oldList.get(oldItemPosition).playlistId;
    }

    @Override
    public boolean b(int newItemPosition, int oldItemPosition) {
        final Playlist newModel = newList.get(newItemPosition);
        final Playlist oldModel = oldList.get(oldItemPosition);
        // Contents match only through Playlist.equals, after the ids have matched.
        return newModel.equals(oldModel);
    }
}

/*
 * Compares an old and a new Artist list for the list-diff base class it extends; each count method
 * reports zero for a null list, and the position methods index the new list by their first
 * argument.
 */
package lucky.music.player.mp3.trending.diff;

import java.util.List;

import lucky.music.player.mp3.trending.models.Artist;

public class GroupDiffCallback extends android.support.v7.e.b_2.a_2 {

    private List<Artist> oldList;
    private List<Artist> newList;

    public GroupDiffCallback(List<Artist> oldList, List<Artist> newList) {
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
        // Identity is artistId equality only; a null list here throws NullPointerException, as get
        // is called without a check.
        return newList.get(newItemPosition).artistId == oldList.get(oldItemPosition).artistId;
    }

    @Override
    public boolean b(int newItemPosition, int oldItemPosition) {
        final Artist newModel = newList.get(newItemPosition);
        final Artist oldModel = oldList.get(oldItemPosition);
        // Contents match only when Artist.equals holds for the two entries.
        return newModel.equals(oldModel);
    }
}

/*
 * Compares an old and a new Genre list position by position for the list-diff base class it
 * extends; both count methods treat a null list as having no items.
 */
package lucky.music.player.mp3.trending.diff;

import java.util.List;

import lucky.music.player.mp3.trending.models.Genre;

public class EntryDiffCallback extends android.support.v7.e.b_2.a_2 {

    private List<Genre> oldList;
    private List<Genre> newList;

    public EntryDiffCallback(List<Genre> oldList, List<Genre> newList) {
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
        // Items match on genreId alone, so a genre whose other fields changed still counts as the
        // same item; both lists must be non-null here, since only the count methods check for
        // null.
        return newList.get(newItemPosition).genreId == oldList.get(oldItemPosition).genreId;
    }

    @Override
    public boolean b(int newItemPosition, int oldItemPosition) {
        final Genre newModel = newList.get(newItemPosition);
        final Genre oldModel = oldList.get(oldItemPosition);
        // Contents are compared only after identity has matched, using Genre.equals.
        return newModel.equals(oldModel);
    }
}

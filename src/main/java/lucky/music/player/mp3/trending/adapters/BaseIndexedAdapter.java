/*
 * Turns getItems() into a cached letter index. The constructor registers an observer on the
 * adapter itself, so every notify call drops the index and asks the subclass to rebuild its ids.
 * The index is then built lazily on the next SectionIndexer query. Index positions count items
 * only, so getHeaderCount() is added when converting to adapter positions and subtracted when
 * converting back.
 */
package lucky.music.player.mp3.trending.adapters;

import android.support.v7.widget.RecyclerView;
import android.widget.SectionIndexer;

import java.util.List;

import lucky.music.player.mp3.trending.widgets.indexScroller.IndexHelper;
import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/**
 * A list adapter with a letter index over getItems() (rows after getHeaderCount() header rows),
 * offered as a SectionIndexer while setShowIndex(true). On every data change the subclass's id
 * array is rebuilt (refreshSongIds) and the index is worked out again.
 */
public abstract class BaseIndexedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements SectionIndexer {
    /**
     * Off by default: until it is set, there are no sections and both lookups answer 0.
     */
    private boolean showIndex;
    /**
     * Null means stale; index() rebuilds it on first use.
     */
    private IndexHelper.Index index;

    protected BaseIndexedAdapter() {
        // The adapter watches itself, so subclasses only call the usual notify methods.
        // onItemRangeChanged is not overridden, so an in-place item change keeps the current index
        // and ids.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dataChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                dataChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                dataChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                dataChanged();
            }
        });
    }

    /** The indexed items, in list order. */
    protected abstract List<? extends Indexable> getItems();

    /** Rows ahead of the items. */
    protected int getHeaderCount() {
        return 0;
    }

    /** Rebuilds a subclass's ids parallel to the items; nothing by default. */
    protected void refreshSongIds() {
    }

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }

    private void dataChanged() {
        index = null;
        refreshSongIds();
    }

    private IndexHelper.Index index() {
        // Built from whatever list getItems() returns at that moment, so it reflects the
        // subclass's data after the latest change.
        if (index == null) index = IndexHelper.index(getItems());
        return index;
    }

    @Override
    public Object[] getSections() {
        return showIndex ? index().sections : new String[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        IndexHelper.Index idx = index();
        // The index is built even while hidden; an empty list sends every section to the top.
        if (!showIndex || idx.positions.length == 0) return 0;
        // Out-of-range sections are clamped. For example, with 5 sections, 9 becomes 4 and -1
        // becomes 0; the header rows are then added to get the adapter position.
        int s = Math.max(0, Math.min(sectionIndex, idx.positions.length - 1));
        return idx.positions[s] + getHeaderCount();
    }

    @Override
    public int getSectionForPosition(int position) {
        IndexHelper.Index idx = index();
        // Header rows give a negative item number, which the clamp below turns into 0. For
        // example, with one header, position 0 gives item -1 and therefore the section of item 0.
        int item = position - getHeaderCount();
        if (!showIndex || idx.sectionOf.length == 0) return 0;
        return idx.sectionOf[Math.max(0, Math.min(item, idx.sectionOf.length - 1))];
    }
}

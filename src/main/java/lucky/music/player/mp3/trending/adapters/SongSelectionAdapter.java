/*
 * Lists SongSelection entries with check icons for choosing songs, placing a select-all row at
 * adapter position 0 whenever the list is non-empty. Tapping a song flips its selected flag and
 * adjusts a running selectedCount. Tapping the header flips allSelected and applies it to every
 * entry. After every tap the listener receives the new count, and adapter position p maps to
 * selections index p - 1.
 */
package lucky.music.player.mp3.trending.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;
import com.bumptech.glide.Glide;

import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.SongSelection;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/**
 * Add to playlist song list adapter
 */
public class SongSelectionAdapter extends BaseIndexedAdapter {
    private FragmentActivity activity;
    private List<SongSelection> selections;
    private Drawable uncheckedIcon;
    private Drawable placeholderArt;
    /**
     * Changed only by header taps; toggling single songs leaves it as it was.
     */
    private boolean allSelected = false;
    /**
     * Adjusted by each tap rather than recounted from selections.
     */
    private int selectedCount = 0;
    private int titleColor, artistColor;
    private String themeName;
    private OnSelectionChangedListener listener;

    /**
     * Called after every tap with the current number of selected songs.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selectedCount);
    }

    public SongSelectionAdapter(FragmentActivity activity, List<SongSelection> selections,
                                OnSelectionChangedListener listener) {
        this.selections = selections;
        this.activity = activity;
        this.themeName = ThemeUtils2.getThemeKey(activity);
        this.listener = listener;

        // One tinted drawable instance is shared by every unchecked icon.
        uncheckedIcon = ContextCompat.getDrawable(this.activity,
                R.drawable.ic_playlist_add_unchecked);
        uncheckedIcon.setColorFilter(e.y(this.activity, themeName),
                PorterDuff.Mode.SRC_ATOP);

        placeholderArt = ContextCompat.getDrawable(this.activity,
                MusicUtils.getAlbumPlaceholderRes(this.activity, themeName, false));

        titleColor = e.i(this.activity, themeName);
        artistColor = e.k(this.activity, themeName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SelectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * viewType 0 inflates a song row; any other type, including the header's -1, inflates the
     * select-all layout.
     */
    public SelectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == 0) {
            layoutId = R.layout.item_song_selection;
        } else {
            layoutId = R.layout.header_item_song_selection_all;
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, null);
        SelectionViewHolder avh = new SelectionViewHolder(view, viewType);

        return avh;

    }

    /**
     * Position 0 reflects allSelected only; every other position shows selections.get(position -
     * 1).
     */
    public void bindViewHolder(SelectionViewHolder holder, int position) {
        if (position != 0) {
            final SongSelection selection = selections.get(position - 1);

            holder.titleView.setText(selection.title);
            holder.artistView.setText(selection.artist);

            Glide.with(activity.getApplicationContext()).load(MusicUtils.getAlbumArtUri(selection.albumId))
                    .placeholder(placeholderArt)
                    .error(placeholderArt)
                    .dontAnimate().centerCrop().into(holder.albumArtView);
            selection.showQualityBadge(holder.bitrateView);

            if (selection.selected) {
                holder.selectionView.setImageResource(R.drawable.ic_playlist_add_checked);
            } else {
                holder.selectionView.setImageDrawable(uncheckedIcon);
            }
        } else {
            if (allSelected) {
                holder.selectionView.setImageResource(R.drawable.ic_playlist_add_checked);
            } else {
                holder.selectionView.setImageDrawable(uncheckedIcon);
            }
        }
    }

    /**
     * Example: 3 selections give 4 rows including the header; an empty or null list gives 0 rows
     * and no header.
     */
    @Override
    public int getItemCount() {
        int count = (selections != null ? selections.size() : 0);
        if (count != 0) {
            count++; //header
        }
        return count;
    }

    /**
     * The header exists exactly when getItemCount is non-zero.
     */
    @Override
    protected int getHeaderCount() {
        return getItemCount() > 0 ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The header uses type -1 and songs use type 0, matching inflateViewHolder.
        return position == 0 ? -1 : 0;
    }

    @Override
    protected List<? extends Indexable> getItems() {
        return selections;
    }

    public class SelectionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;
        protected ImageView selectionView;
        protected ImageView bitrateView;

        public SelectionViewHolder(View view, int viewType) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.song_title);
            artistView = (TextView) view.findViewById(R.id.song_artist);
            albumArtView = (ImageView) view.findViewById(R.id.albumArt);
            selectionView = (ImageView) view.findViewById(R.id.iv_selection);
            bitrateView = (ImageView) view.findViewById(R.id.iv_bitrate);

            titleView.setTextColor(titleColor);
            // Artist color is applied only to song rows.
            if (viewType == 0) {
                artistView.setTextColor(artistColor);
            }
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // The header gives -1 here, so a negative value selects the select-all branch.
            int pos = getAdapterPosition() - getHeaderCount();
            if (pos < 0) {
                allSelected = !allSelected;
                for (SongSelection s : selections) {
                    s.selected = allSelected;
                }
                // After select-all the count is set directly to the list size or to 0.
                if (allSelected) {
                    selectedCount = selections.size();
                } else {
                    selectedCount = 0;
                }
                // Every row's icon may change, so the whole list is redrawn.
                SongSelectionAdapter.this.notifyDataSetChanged();
            } else {
                final SongSelection selection = selections.get(pos);
                selection.selected = !selection.selected;
                // Only the tapped row is redrawn.
                SongSelectionAdapter.this.notifyItemChanged(getAdapterPosition());
                if (selection.selected) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
            }

            // listener must not be null. Example: with 3 selected, unchecking one sends 2.
            listener.onSelectionChanged(selectedCount);
        }
    }
}

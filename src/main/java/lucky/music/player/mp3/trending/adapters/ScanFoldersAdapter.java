/*
 * Lists music folders, each with a check mark, and tracks which folder paths are selected; a new
 * folder list starts with every folder selected. The selection lives in selectedPaths, a list of
 * path strings that setFolders, selectAll, deselectPaths and each row's click handler all change.
 * A row shows as checked when its path is in that list. Row taps toggle the path and call the
 * listener, while the bulk methods only refresh the rows.
 */
package lucky.music.player.mp3.trending.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.appthemeengine.e;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.file.FileObject;
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

import com.annimon.stream.Stream;

public class ScanFoldersAdapter extends RecyclerView.Adapter {

    private final List<FileObject> folders = new ArrayList<>();
    private OnSelectionChangedListener selectionListener;
    private final int folderNameColor;
    private final int folderPathColor;
    /**
     * Stores paths, not positions, so selection follows the folder's path string. Paths are
     * assumed unique, because ArrayList.remove drops only the first copy of a duplicate.
     */
    private final ArrayList<String> selectedPaths = new ArrayList<>();
    private Drawable checkedIcon;
    private Drawable uncheckedIcon;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FolderSelectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged();
    }

    public ScanFoldersAdapter(Drawable checkedIcon, Drawable uncheckedIcon, OnSelectionChangedListener
            selectionListener) {
        this.selectionListener = selectionListener;
        this.checkedIcon = checkedIcon;
        this.uncheckedIcon = uncheckedIcon;
        // The colors come from the application context when the adapter is built, so they reflect
        // the theme at that moment.
        Context context = AppContext.getInstance().getContext();
        String theme_name = ThemeUtils2.getATEKey(context);
        folderNameColor = e.i(context, theme_name);
        folderPathColor = e.k(context, theme_name);
    }

    public FolderSelectionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_selection, null);
        return new FolderSelectionViewHolder(v);
    }

    public void bindViewHolder(FolderSelectionViewHolder holder, int position) {
        FileObject item = folders.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    public ArrayList<String> getSelectedPaths() {
        // Returns the live list, so any change the caller makes alters the adapter's selection
        // directly.
        return selectedPaths;
    }

    public List<String> getUnselectedPaths() {
        // Gives each folder path not in the selection, in folder order; each check scans
        // selectedPaths, so the cost grows with both list sizes.
        List<String> unselectedPaths = new ArrayList<>();
        for (final FileObject item : folders) {
            if (!selectedPaths.contains(item.path))
                unselectedPaths.add(item.path);
        }
        return unselectedPaths;
    }

    public void selectAll(boolean checked) {
        // false leaves the selection empty and true rebuilds it with one path per folder; the
        // range refresh rebinds the rows so check marks update, and the listener is not called.
        selectedPaths.clear();
        if (checked) {
            for (final FileObject item : folders) {
                selectedPaths.add(item.path);
            }
        }
        notifyItemRangeChanged(0, folders.size());
    }

    public void setFolders(List<FileObject> items) {
        // The old folders and selection are cleared only when folders already holds items, and
        // then every new folder's path is selected; the index from mapIndexed is unused.
        if (!folders.isEmpty()) {
            folders.clear();
            selectedPaths.clear();
        }
        folders.addAll(items);
        selectedPaths.addAll(Stream.of(items)
                .mapIndexed((i, item) -> item.path)
                .toList());
        notifyDataSetChanged();
    }

    public void deselectPaths(List<String> paths) {
        // removeAll drops every copy of each given path and ignores paths that are not selected;
        // the listener is not called.
        selectedPaths.removeAll(paths);
        notifyItemRangeChanged(0, folders.size());
    }

    class FolderSelectionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_selection) ImageView checkImageView;
        @BindView(R.id.folder_name) TextView folderNameTextView;
        @BindView(R.id.folder_path) TextView folderPathTextView;
        @BindView(R.id.songs_count) TextView songsCount;

        public FolderSelectionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            folderNameTextView.setTextColor(folderNameColor);
            folderPathTextView.setTextColor(folderPathColor);
        }

        public void bind(final FileObject item) {
            folderNameTextView.setText(item.name);
            folderPathTextView.setText(item.path);
            // The size field is shown as plain text through string concatenation.
            songsCount.setText(item.size + "");
            updateCheckState(item);
        }

        private void updateCheckState(final FileObject item) {
            // If folder is check, please un-check it.
            if (selectedPaths.contains(item.path)) {
                checkImageView.setImageDrawable(checkedIcon);

                // The click listener is replaced on each state change, so a tap always does the
                // opposite of what the row shows, then redraws only this row.
                itemView.setOnClickListener(v -> {
                    selectedPaths.remove(item.path);
                    updateCheckState(item);

                    if (selectionListener != null)
                        selectionListener.onSelectionChanged();
                });
            } else {
                checkImageView.setImageDrawable(uncheckedIcon);

                itemView.setOnClickListener(v -> {
                    selectedPaths.add(item.path);
                    updateCheckState(item);

                    if (selectionListener != null)
                        selectionListener.onSelectionChanged();
                });
            }
        }
    }
}

/*
 * Shows directory entries in a RecyclerView: folders with an icon and a sub-folder and media-file
 * summary, song files with a song icon and a popup menu, and other files with an unknown-file
 * icon. Theme colors are read once in the constructor and applied to each new view holder. A row
 * click passes the DirectoryItem stored in the row's tag to MainActivity.handleFileEvent, so the
 * host activity must be a MainActivity. The song menu looks the song up by path when it opens and
 * again when an action is chosen, and does nothing if no song matches.
 */
package lucky.music.player.mp3.trending.directory;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;

import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.popup.PopupMenuHelper;
import lucky.music.player.mp3.trending.loaders.SortedSongs;
import lucky.music.player.mp3.trending.dialogs.PlaylistDialog;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.TagEditor;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.DirectoryViewHolder> implements View.OnClickListener {

    /**
     * Host activity; onClick casts it to MainActivity, and it supplies the fragment manager for
     * the playlist dialog.
     */
    private FragmentActivity activity;
    /**
     * Null until setItems is called; getItemCount reports zero in that case.
     */
    private List<DirectoryItem> items;
    private String themeKey;
    private int titleColor;
    private int subtitleColor;
    private int iconColor;

    public DirectoryAdapter(FragmentActivity context) {
        this.activity = context;
        // The song icon uses the key read from this activity, while the three colors below use the
        // key read from the application context.
        this.themeKey = ThemeUtils2.getThemeKey(activity);

        // Colors are read once here, so holders created later by this adapter do not pick up a
        // theme change made afterwards.
        String themeName = ThemeUtils2.getThemeKey(AppContext.getInstance().getContext());
        titleColor = e.i(AppContext.getInstance().getContext(), themeName);
        subtitleColor = e.k(AppContext.getInstance().getContext(), themeName);
        iconColor = e.y(AppContext.getInstance().getContext(), themeName);
    }

    /**
     * Stores the caller's list reference without notifying observers; the caller must request the
     * refresh, and later changes to the same list show up on the next bind.
     */
    public void setItems(List<DirectoryItem> items) {
        this.items = items;
    }

    @Override
    public DirectoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DirectoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself; the holder
     * constructor then applies the colors.
     */
    public DirectoryViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_directory, parent, false);
        return new DirectoryViewHolder(view);
    }

    /**
     * 获取条目的信息显示到UI上
     */
    public void bindHolder(DirectoryViewHolder holder, int position) {
        DirectoryItem item = items.get(position);

        holder.nameView.setText(item.name);
        // 1). 不是文件夹时, 显示歌曲或未知文件的图标
        if (!item.isFolder) {
            // Each branch sets the count visibility, menu visibility and icon, because a recycled
            // holder keeps whatever the previous row set.
            holder.countView.setVisibility(View.GONE);

            if (item.isSong) {
                holder.iconView.setImageResource(MusicUtils.getSongIconRes(activity, themeKey, false));
            } else {
                holder.iconView.setImageResource(R.drawable.ic_unknow);
            }
            // 2). 显示歌曲菜单
            if (item.isSong) {
                holder.menuButton.setVisibility(View.VISIBLE);
            } else {
                holder.menuButton.setVisibility(View.GONE);
            }
        } else {
            // 1). 不显示歌曲菜单, 显示文件夹图标和歌曲文件夹里面的歌曲数目
            holder.menuButton.setVisibility(View.GONE);
            holder.countView.setVisibility(View.VISIBLE);
            holder.iconView.setImageResource(R.drawable.ic_folder_open);

            // 2). 显示歌曲数目
            holder.countView.setText("");
            // isEmpty takes priority, so the counts are ignored for an empty folder.
            if (item.isEmpty) {
                holder.countView.setText(R.string.directory_empty);
            } else {
                StringBuilder sb = new StringBuilder();

                // Counts start at -1, so only a positive count adds text, with the singular
                // resource for exactly 1; for example, 2 sub-folders and 1 media file give the
                // plural sub-folder text, a comma, then the singular media-file text.
                if (item.subFolderCount > 0) {
                    sb.append(activity.getString(item.subFolderCount == 1
                            ? R.string.count_sub_folder : R.string.count_sub_folders, item.subFolderCount));
                }
                if (item.mediaFileCount > 0) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(activity.getString(item.mediaFileCount == 1
                            ? R.string.count_media_file : R.string.count_media_files, item.mediaFileCount));
                }
                // Fallback only when nothing was appended and mediaFileCount is exactly 0, shown
                // as the singular text with 0; if both counts are still -1, the count text stays
                // empty.
                if (sb.length() == 0 && item.mediaFileCount == 0) {
                    sb.append(activity.getString(R.string.count_media_file, 0));
                }
                holder.countView.setText(sb);
            }
        }
        // The tag carries the item to onClick, so the adapter itself can serve as the single
        // listener for every row.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // The instanceof check skips views without a DirectoryItem tag; a host that is not a
        // MainActivity would make the cast throw ClassCastException.
        if (view.getTag() instanceof DirectoryItem) {
            DirectoryItem item = (DirectoryItem) view.getTag();
            MainActivity activity = ((MainActivity) this.activity);
            activity.handleFileEvent(item);
        }
    }

    public class DirectoryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Runs once per holder, so colors and the menu listener are set when the row is created,
         * not on each bind.
         */
        DirectoryViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.directory_name);
            countView = (TextView) itemView.findViewById(R.id.directory_song_count);
            iconView = (ImageView) itemView.findViewById(R.id.directoryImage);

            menuButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            menuButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
            nameView.setTextColor(titleColor);
            countView.setTextColor(subtitleColor);

            setupPopupListener();
        }

        /**
         * Set when a song menu is shown and cleared by onDismiss.
         */
        private PopupMenuHelper popupMenu;

        private void setupPopupListener() {
            menuButton.setOnClickListener(v -> {
                // NO_POSITION means the holder is not bound to a current row, so the click is
                // ignored.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int position = getAdapterPosition();
                    Context context = menuButton.getContext();
                    DirectoryItem item = items.get(position);
                    if (item.isSong) {
                        // The song is resolved from the file path at click time; a path with no
                        // matching song opens no menu.
                        Song song = SortedSongs.getSongFromPath(context, item.path);
                        if (song != null) {
                            popupMenu = new PopupMenuHelper.Builder(context, new PopupMenuHelper.Callback() {
                                @Override
                                public void onCreateMenu(MenuInflater inflater, Menu menu) {
                                    inflater.inflate(R.menu.popup_song, menu);
                                    // These five items are made visible after inflating; other
                                    // items keep the visibility set in the menu resource.
                                    menu.findItem(R.id.popup_song_share).setVisible(true);
                                    menu.findItem(R.id.edit_tags).setVisible(true);
                                    menu.findItem(R.id.set_as_ringtone).setVisible(true);
                                    menu.findItem(R.id.popup_song_delete).setVisible(true);
                                    menu.findItem(R.id.song_info).setVisible(true);
                                }

                                @Override
                                public void onMenuItemClick(MenuItem item) {
                                    onPopupItemSelected(item);
                                }

                                @Override
                                public void onDismiss() {
                                    popupMenu = null;
                                }
                            }).setTitle(song.title).show();
                        }
                    }
                }
            });
        }

        /**
         * Position and song are looked up again because the list may have changed while the menu
         * was open; if the row is gone, is not a song, or the path no longer maps to a song,
         * nothing happens.
         */
        private void onPopupItemSelected(MenuItem item) {
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                int position = getAdapterPosition();
                Context context = activity;
                DirectoryItem d = items.get(position);
                if (d.isSong) {
                    Song song = SortedSongs.getSongFromPath(context, d.path);
                    if (song != null) {
                        switch (item.getItemId()) {
                            case R.id.edit_tags:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Edit tags", "");
                                TagEditor.open(context, song);
                                break;
                            case R.id.popup_song_play:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Play", "");
                                // Only playAll runs on BackgroundExecutor; playNext and addToQueue
                                // below run on the calling thread.
                                BackgroundExecutor.execute(() -> MusicPlayer.playAll(context, new long[]{song.songId}, 0, -1, MusicUtils.Source.NA, false));
                                break;
                            case R.id.popup_song_play_next:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "PlayNext", "");
                                MusicPlayer.playNext(context, new long[]{song.songId}, -1, MusicUtils.Source.NA);
                                break;
                            case R.id.popup_song_addto_queue:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Add to queue", "");
                                MusicPlayer.addToQueue(context, new long[]{song.songId}, -1, MusicUtils.Source.NA);
                                break;
                            case R.id.popup_song_addto_playlist:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Add to playlist", "");
                                PlaylistDialog.newInstance(song).show(DirectoryAdapter.this.activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                                break;
                            case R.id.popup_song_delete:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Delete from device", "");
                                long[] toBeDeleted = {song.songId};
                                MusicUtils.showDeleteDialog(context, song.title, toBeDeleted, DirectoryAdapter.this, position);
                                break;
                            case R.id.popup_song_share:
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Share", "");
                                MusicUtils.shareTrack(context, song.songId);
                                break;
                            case R.id.set_as_ringtone:
                                // 将歌曲设置为铃声
                                Analytics.logEvent(context, "文件浏览歌曲更多", "Set as ringtone", "");
                                // activity here is the adapter's field, the same object as context
                                // above.
                                MusicUtils.setRingtone(activity, song);
                                break;
                            case R.id.song_info:
                                // The only action that logs no analytics event.
                                MusicUtils.getSongInfoDialog(context, song).show();
                                break;
                        }
                    }
                }
            }
        }

        /**
         * Assigned once in the constructor and read by bindHolder on every rebind.
         */
        final TextView nameView;
        final TextView countView;
        final ImageView iconView;
        final ImageView menuButton;
    }
}

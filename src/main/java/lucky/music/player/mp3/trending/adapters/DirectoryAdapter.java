/*
 * Lists media folders in a RecyclerView, followed by two fixed button rows, and lets the user
 * play, queue, add to a playlist or hide a folder's songs from a per-row popup. The adapter holds
 * the folder list and theme colors read once in the constructor. getItemViewType and getItemCount
 * treat every index past the list as a button row, so a null or shrinking list still yields a
 * consistent layout. Holders read the shared list by adapter position at click time. Popup actions
 * load the folder's song ids on an IO thread through loadSongIds, then hand them to the player or
 * a dialog on the main thread. Folder rows whose position is a multiple of the configured interval
 * get a banner ad.
 */
package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;

import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.HomeBannerAdManager;
import lucky.music.player.mp3.trending.ads2.AdConfigReader;
import lucky.music.player.mp3.trending.popup.PopupMenuHelper;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.dialogs.PlaylistDialog;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.models.Folder;
import lucky.music.player.mp3.trending.models.InclExclItem;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.models.ThemeManager;
import lucky.music.player.mp3.trending.provider.MediaStoreScanner;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.widgets.SectionNameProvider;
import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;
import lucky.music.player.mp3.trending.MusicPlayer;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Implements SectionNameProvider so a fast scroller can ask getSectionName for a label at any
 * position, including the two button rows.
 */
public class DirectoryAdapter extends BaseIndexedAdapter<RecyclerView.ViewHolder> implements SectionNameProvider {
    /**
     * May be null; every count, type and section check guards for that. The Ignore action removes
     * entries from this list in place, so the list passed in must support remove.
     */
    private List<Folder> directories;
    private Activity activity;
    private String themeName;
    private int primaryTextColor;
    private int accentColor;
    private int controlColor;
    /**
     * Read once at construction. Rows whose position divides evenly by it show the banner; with 5,
     * folder rows 0, 5 and 10 get an ad.
     */
    private final int adInterval;

    public DirectoryAdapter(Activity activity, List<Folder> directories) {
        this.directories = directories;
        this.activity = activity;
        // The theme key drives the color lookups below and the name color in BottomButtonHolder.
        this.themeName = ThemeUtils2.getThemeKey(activity);
        this.primaryTextColor = e.i(this.activity, themeName);
        this.accentColor = e.k(this.activity, themeName);
        this.controlColor = e.y(this.activity, themeName);

        this.adInterval = AdConfigReader.getBannerInterval(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a folder row and type 1 a bottom button; getItemViewType only ever returns
        // these two values.
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, null);
                holder = new DirectoryHolder(view);
                break;
            case 1:
                View bottomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_button, null);
                holder = new BottomButtonHolder(bottomView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only folder rows get a DirectoryHolder, so the position here is always a valid index
        // into directories.
        if (holder instanceof DirectoryHolder) {
            Folder folder = directories.get(position);
            DirectoryHolder directoryHolder = (DirectoryHolder) holder;

            directoryHolder.nameText.setText(folder.name);

            String s = MusicUtils.makeCountLabel(activity, R.plurals.Nsongs, folder.songCount);
            directoryHolder.songCountText.setText(s);

            // onClick builds the same string from getAdapterPosition, so the shared-element pair
            // handed to showFolderDetail matches this view's transition name.
            if (MusicUtils.isLollipop())
                directoryHolder.artImage.setTransitionName("transition_directory_art" + position);

            // The else branch matters because holders are recycled: a holder that showed a banner
            // at an ad position must drop it when rebound to an ordinary row.
            if ((position % adInterval == 0)) {
                directoryHolder.showAd();
            } else {
                directoryHolder.hideAd();
            }

        } else {
            BottomButtonHolder bottomHolder = (BottomButtonHolder) holder;
            // The first row after the folders is the Directories button, and the row after it is
            // Scan library. With 3 folders, position 3 gets the directory icon and a visible
            // separator; position 4 gets the scan icon with the separator hidden.
            if (position == (directories != null ? directories.size() : 0)) {
                bottomHolder.nameText.setText(R.string.directories);
                bottomHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_directory_search));
                bottomHolder.separatorLine.setVisibility(View.VISIBLE);
            } else {
                bottomHolder.nameText.setText(R.string.scan_library);
                bottomHolder.separatorLine.setVisibility(View.GONE);
                bottomHolder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_scan));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 folders: positions 0 to 2 give type 0, and 3 and 4 give type 1. A null
        // list makes every position a button row.
        return (directories != null && position < directories.size()) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the bottom buttons, so a null or empty list still shows 2 rows.
        return (directories != null ? directories.size() : 0) + 2;
    }

    // SectionNameProvider
    // ------------------

    @Override
    public String getSectionName(int position) {
        // The section label is the first character of the folder name, or empty when there are no
        // folders and on the two bottom rows.
        return directories == null || position >= directories.size() ?
            "" : Character.toString(directories.get(position).name.charAt(0));
    }

    // Others
    // ------------------
    public void setDirectories(List<Folder> directories) {
        // Only the reference is swapped; no notify call is made here, so the displayed rows change
        // only once the adapter is notified.
        this.directories = directories;
    }

    @Override
    protected List<? extends Indexable> getItems() {
        // The base indexed adapter reads the folder list through this, so the index covers folders
        // only, not the button rows.
        return directories;
    }

    /**
     * Runs the repository query on the IO scheduler and copies each song's songId into an array in
     * the order the repository returns them. Callers choose the thread that observes the result;
     * the argument passed in is the folder's bucketId.
     */
    private Single<long[]> loadSongIds(long albumId) {
        return Single
            .fromCallable(() -> {
                List<Song> songs = SongRepository.getSongsForFolder(activity, albumId);
                long[] songIds = new long[songs.size()];
                for (int i = 0; i < songs.size(); i++)
                    songIds[i] = songs.get(i).songId;
                return songIds;
            })
            .subscribeOn(Schedulers.io());
    }

    /**
     * Holder for one folder row. It wires row clicks to the folder detail screen and the overflow
     * button to the folder's action popup, and it shows or clears the banner slot.
     */
    public class DirectoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView nameText;
        protected TextView songCountText;
        protected ImageView artImage;
        protected View footer;
        private LinearLayout adLayout;
        private PopupMenuHelper popupMenu;
        private final ImageView popupButton;

        public DirectoryHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.directory_name);
            songCountText = (TextView) itemView.findViewById(R.id.directory_song_count);
            artImage = (ImageView) itemView.findViewById(R.id.directoryImage);
            adLayout = (LinearLayout) itemView.findViewById(R.id.ad_layout);
            footer = itemView.findViewById(R.id.footer);
            // The whole row is clickable; the overflow button gets its own listener in
            // setupPopupMenu.
            itemView.setOnClickListener(this);
            nameText.setTextColor(primaryTextColor);
            songCountText.setTextColor(accentColor);
            popupButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            popupButton.setColorFilter(controlColor, PorterDuff.Mode.SRC_ATOP);
            // Wired once per holder. The listener reads the position at click time, so it stays
            // correct after the holder is rebound to another folder.
            setupPopupMenu();
        }

        @Override
        public void onClick(View v) {
            // -1 means the holder currently has no adapter position, for example while its row is
            // being removed. Indexing the list with it would throw.
            if (getAdapterPosition() == -1)
                return;
            Navigator.showFolderDetail(
                activity, directories.get(getAdapterPosition()).bucketId,
                new Pair<View, String>(artImage, "transition_directory_art" + getAdapterPosition()));
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener((view) -> {
                int position = getAdapterPosition();
                // A non-null popupMenu means this holder's popup is already open; onDismiss resets
                // it, so repeated taps cannot stack popups.
                if (position == -1 || popupMenu != null)
                    return;
                final Folder folder = directories.get(position);
                PopupMenuHelper.Callback callback = new PopupMenuHelper.Callback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(R.menu.popup_song, menu);
                        // The song popup menu is reused here, and its Ignore entry is turned on
                        // for folder rows.
                        menu.findItem(R.id.popup_ignore).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem item) {
                        onPopupItemSelected(item);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                };
                popupMenu = new PopupMenuHelper.Builder(activity, callback)
                    .setTitle(folder.name)
                    .show();
            });
        }

        private void onPopupItemSelected(MenuItem item) {
            // The position is captured here and reused in the async callbacks below. The Ignore
            // branch removes the folder's row once its work finishes.
            int position = getAdapterPosition();
            if (position == -1)
                return;
            final Folder folder = directories.get(position);
            switch (item.getItemId()) {
                case R.id.popup_song_play_next:
                    Analytics.logEvent(activity, "Folder更多", "PlayNext", "");
                    // Play next: the ids arrive on the main thread, where playNext is called
                    // directly.
                    loadSongIds(folder.bucketId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ids) -> {
                            MusicPlayer.playNext(activity, ids, -1, MusicUtils.IdType.NA);
                        }, (err) -> {
                            err.printStackTrace();
                        });
                    break;
                case R.id.popup_song_play:
                    Analytics.logEvent(activity, "Folder更多", "Play", "");
                    loadSongIds(folder.bucketId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ids) -> {
                            // Unlike the other actions, playAll is pushed onto BackgroundExecutor,
                            // starting at index 0, after the ids arrive on the main thread.
                            BackgroundExecutor.execute(() -> MusicPlayer.playAll(activity, ids, 0, -1, MusicUtils.IdType.NA, false));
                        }, (err) -> {
                            err.printStackTrace();
                        });
                    break;
                case R.id.popup_song_addto_queue:
                    Analytics.logEvent(activity, "Folder更多", "Add to queue", "");
                    loadSongIds(folder.bucketId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ids) -> {
                            MusicPlayer.addToQueue(activity, ids, -1, MusicUtils.IdType.NA);
                        }, (err) -> {
                            err.printStackTrace();
                        });
                    break;
                case R.id.popup_song_addto_playlist:
                    Analytics.logEvent(activity, "Folder更多", "Add to playlist", "");
                    loadSongIds(folder.bucketId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((ids) -> {
                            // The cast requires the hosting activity to be a FragmentActivity.
                            PlaylistDialog.newInstance(ids).show(((FragmentActivity)activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                        }, (err) -> {
                            err.printStackTrace();
                        });
                    break;
                case R.id.popup_ignore:
                    Analytics.logEvent(activity, "Folder更多", "Ignore", "");
                    // Ignore writes the exclusion for the folder's path on the IO scheduler. Only
                    // after that succeeds does the row get removed, on the main thread.
                    Completable
                        .fromAction(() -> {
                            InclExclItem item1 = new InclExclItem(folder.path, 1);
                            MediaStoreScanner.getInstance().add(activity, item1);
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            // The remove must come before notifyItemRemoved so the count
                            // RecyclerView reads afterwards already reflects the change. The row is
                            // looked up again, as the list may have changed during the write.
                            int index = directories.indexOf(folder);
                            if (index >= 0) {
                                directories.remove(index);
                                notifyItemRemoved(index);
                            }
                        }, (err) -> {
                            err.printStackTrace();
                        });
            }
        }

        /**
         * Asks the shared banner manager to place its ad into adLayout, but only when it reports
         * that it has an ad view.
         */
        public void showAd() {
            if (HomeBannerAdManager.getInstance().hasAdView()) {
                HomeBannerAdManager.getInstance().showAd(activity, adLayout);
            }
        }

        public void hideAd() {
            // Clears any banner a recycled holder still carries from an earlier ad position.
            adLayout.removeAllViews();

        }
    }

    /**
     * Holder for the two rows after the folders. Its click handler repeats the position test from
     * onBindViewHolder to decide which screen to open.
     */
    private class BottomButtonHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameText;
        final ImageView icon;
        final View separatorLine;
        final View directoryButton;


        BottomButtonHolder(View itemView) {
            super(itemView);
            TextView tName = (TextView) itemView.findViewById(R.id.name);
            tName.setTextColor(e.i(activity, themeName));
            separatorLine = itemView.findViewById(R.id.seperate_line);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameText = (TextView) itemView.findViewById(R.id.name);

            // The separator uses the dark color on a light theme and the light color otherwise, so
            // it stays visible either way.
            separatorLine.setBackgroundColor(
                itemView.getContext().getResources().getColor(ThemeManager.isLightTheme(itemView.getContext()) ? R.color.seperate_dark : R.color.seperate_light));


            directoryButton = itemView.findViewById(R.id.directory_btn);
            // Only the directory_btn view is clickable, not the whole row.
            directoryButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The first button row opens the home fragment and the second opens the scanner,
            // matching the labels set in onBindViewHolder.
            if (getAdapterPosition() == (directories != null ? directories.size() : 0)) {
                Navigator.showHomeFragment(activity);
            } else {
                Navigator.openScanner(activity);
            }
        }
    }
}

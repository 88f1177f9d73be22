/*
 * Binds a song list into a RecyclerView, with an optional shuffle-all header row at position 0,
 * and renders each row's title, artist, album art, playing indicator and an occasional banner ad
 * slot. A parallel songIds array is rebuilt from songs after every list change, so index i in it
 * always matches songs.get(i). Row and header clicks hand that array to MusicPlayer.playAll on
 * BackgroundExecutor. Adapter positions become song indices by subtracting the header count. Each
 * row's overflow button opens a popup whose items play, queue, add, navigate, share, edit, set as
 * ringtone, remove or delete the song under that row.
 */
package lucky.music.player.mp3.trending.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.SetNewPlaylistActivity;
import lucky.music.player.mp3.trending.ads.HomeBannerAdManager;
import lucky.music.player.mp3.trending.ads2.AdConfigReader;
import lucky.music.player.mp3.trending.dialogs.PlaylistDialog;
import lucky.music.player.mp3.trending.fragments.PlaylistDetailFragment;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.popup.PopupMenuHelper;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.widgets.MusicVisualizer;
import lucky.music.player.mp3.trending.widgets.SectionNameProvider;
import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/**
 * 歌曲列表适配器
 */
public class SongListAdapter3 extends BaseIndexedAdapter<RecyclerView.ViewHolder>
        implements SectionNameProvider {
    private int playingPosition = -1;
    /**
     * Read once in the constructor; a song row whose adapter position, header included, is a
     * multiple of this value is a candidate for a banner.
     */
    private final int adInterval; //广告条显示间隔
    private FragmentActivity activity;
    private List<Song> songs;
    private boolean isPlaylist;

    private long playlistId = -1;
    private String playlistName = null;

    private PopupMenu popupMenu = null;
    private String themeName;

    private Drawable placeholderArt;
    private int titleColor, playingColor, artistColor, iconColor;
    private boolean canAddSongs;
    private boolean showHeader;
    /**
     * Song IDs in the same order as songs. Click handlers pass a song index into this array, so it
     * must be rebuilt by buildSongIds after every change to the list.
     */
    public long songIds[];

    /**
     * 是否显示广告
     */
    private boolean showAds;
    private boolean analyticsEnabled;
    private boolean useDarkTheme;
    /**
     * Either 1 or 0, cached by updateHeaderCount and subtracted from adapter positions to get song
     * indices.
     */
    private int headerCount = 0;

    /**
     * Delegates with canAddSongs false.
     */
    public SongListAdapter3(FragmentActivity activity, List<Song> songs,
                            boolean isPlaylist, boolean showAds, boolean showHeader) {
        this(activity, songs, isPlaylist, showAds, showHeader, false);
    }

    /**
     * Delegates with no header and canAddSongs false.
     */
    public SongListAdapter3(FragmentActivity activity, List<Song> songs,
                            boolean isPlaylist, boolean showAds) {
        this(activity, songs, isPlaylist, showAds, false, false);
    }

    public List<Song> getSongs() {
        return songs;
    }

    /**
     * songs must be assigned and non-null before buildSongIds runs, because that method calls
     * songs.size().
     */
    public SongListAdapter3(FragmentActivity activity, List<Song> songs,
                            boolean isPlaylist, boolean showAds, boolean showHeader,
                            boolean canAddSongs) {
        this.songs = songs;
        this.activity = activity;
        this.isPlaylist = isPlaylist;
        this.songIds = buildSongIds();

        this.themeName = ThemeUtils2.getThemeKey(activity);
        this.showAds = showAds;
        this.showHeader = showHeader;
        this.canAddSongs = canAddSongs;
        // Runs after showHeader and canAddSongs are set, because getItemCount reads both of them.
        updateHeaderCount();

        placeholderArt = ContextCompat.getDrawable(activity,
                MusicUtils.getAlbumPlaceholderRes(this.activity, themeName, false));

        // Colors are resolved once for the current theme key and reused by every holder this
        // adapter creates.
        titleColor = e.i(this.activity, themeName);
        playingColor = MusicUtils.getPlayingColor(this.activity);
        artistColor = e.k(this.activity, themeName);
        iconColor = e.y(this.activity, themeName);

        useDarkTheme = AppPreferences.getInstance(this.activity).isAnimationsEnabled();
        adInterval = AdConfigReader.getBannerInterval(activity);
    }

    public void setAnalyticsEnabled(boolean analyticsEnabled) {
        this.analyticsEnabled = analyticsEnabled;
    }

    /**
     * Example: with showHeader true, no songs and canAddSongs false, getItemCount is 0, so the
     * count is 0. With canAddSongs true, getItemCount is 1, so the count is 1.
     */
    private void updateHeaderCount() {
        headerCount = getItemCount() > 0 && showHeader ? 1 : 0;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        updateHeaderCount();
    }

    /**
     * The header count is recomputed because, for an empty list, getItemCount depends on
     * canAddSongs.
     */
    public void setCanAddSongs(boolean canAddSongs) {
        this.canAddSongs = canAddSongs;
        updateHeaderCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Type 0 is a song row and type 1 is the header. Any other type falls through and returns
        // null.
        switch (viewType) {
            case 0: {
                int layoutId = (isPlaylist ? R.layout.item_song_playlist : R.layout.item_song);
                View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null, false);
                viewHolder = new SongViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.header_shuffle_songs, null, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                // With a header, adapter position 1 maps to song 0.
                int songPosition = showHeader ? position - 1 : position; // minus one for headerview

                // Skips binding when no song stands behind this position.
                if (songPosition < songs.size()) {
                    final Song song = songs.get(songPosition);
                    ((SongViewHolder) holder).bind(song);

                    // Example: with an interval of 10, rows at adapter positions 10, 20 and so on
                    // show the banner, but only when PlaybackBroadcastHandler.currentIndex is 0
                    // and the ad manager already holds an ad view. Every other row clears its
                    // container because holders are recycled.
                    if (position % adInterval == 0 && PlaybackBroadcastHandler.currentIndex == 0) {
                        if (HomeBannerAdManager.getInstance().hasAdView()) {
                            ((SongViewHolder) holder).showAd();
                        }
                    } else {
                        ((SongViewHolder) holder).hideAd();
                    }
                }
                break;
            }
            case 1: {
                ((HeaderViewHolder) holder).bindCount();
                break;
            }
        }
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    /**
     * The header row is added when showHeader is set and either songs exist or canAddSongs is
     * true. Example: 5 songs give 6 rows; 0 songs with canAddSongs give 1 row, the header alone.
     */
    @Override
    public int getItemCount() {
        int count = (songs != null ? songs.size() : 0);

        if ((count == 0 && !canAddSongs) || !showHeader) {
            return count;
        } else {
            return count + 1; //add one for header view
        }
    }

    @Override
    protected int getHeaderCount() {
        return headerCount;
    }

    /**
     * Position 0 is the header whenever showHeader is true; every other position is a song row.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == 0 && showHeader) ? 1 : 0;
    }

    /**
     * Shows the song count and, in editable playlists, an add-songs button; tapping the header
     * plays the whole list.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView countView;
        protected TextView titleView;
        protected ImageView addSongsView;

        public HeaderViewHolder(View view) {
            super(view);
            countView = (TextView) view.findViewById(R.id.tv_count);
            titleView = (TextView) view.findViewById(R.id.tv_title);

            countView.setTextColor(artistColor);
            titleView.setTextColor(titleColor);

            // The add button is wired only for editable playlists. Otherwise addSongsView stays
            // null and the button keeps its layout visibility.
            if (isPlaylist && canAddSongs) {
                addSongsView = (ImageView) view.findViewById(R.id.iv_add_songs);
                addSongsView.setVisibility(View.VISIBLE);
                addSongsView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

                addSongsView.setOnClickListener(this);
            }
        }

        /**
         * Shows songs.size() and makes the whole header row clickable.
         */
        public void bindCount() {
            countView.setText(String.valueOf(songs.size()));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The add icon opens SetNewPlaylistActivity with the playlist ID, playlist name and
            // current song IDs. Any other click, the header row itself, plays the full list.
            switch (view.getId()) {
                case R.id.iv_add_songs:
                    SetNewPlaylistActivity.start(activity, playlistId, playlistName, songIds);
                    break;
                default:
                    // Passes -1 as the start position and true as the last flag, unlike row
                    // clicks, which pass a real index and false.
                    BackgroundExecutor.execute(() -> MusicPlayer.playAll(activity, songIds, -1, -1L,
                            MusicUtils.SourceType.NA, true));
                    break;
            }
        }
    }

    /**
     * Copies each song's songId in list order; an empty list yields an empty array.
     */
    public long[] buildSongIds() {
        long[] songIds = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            songIds[i] = songs.get(i).songId;
        }
        return songIds;
    }

    /**
     * Returns the fast-scroll label for an adapter position. Titles starting with a digit are
     * grouped under "#", so "7 Rings" gives "#" and "abc" gives "a". Header positions and an empty
     * list give "".
     */
    @Override
    public String getSectionName(int position) {
        String sectionName;

        if (songs == null || songs.size() == 0) {
            sectionName = "";
        } else if (position < getHeaderCount()) {
            sectionName = "";
        } else {
            // Converts the adapter position to a song index before reading the title.
            position -= getHeaderCount();
            Character ch = songs.get(position).title.charAt(0);
            if (Character.isDigit(ch)) {
                sectionName = "#";
            } else {
                sectionName = Character.toString(ch);
            }
        }

        return sectionName;
    }

    /**
     * Replaces the list and rebuilds dependent state; it does not call any notify method itself.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        songIds = buildSongIds();

        updateHeaderCount();
    }

    @Override
    protected List<? extends Indexable> getItems() {
        return songs;
    }

    /**
     * Rebuilds the ID array from the current list when the base adapter requests it.
     */
    @Override
    protected void refreshSongIds() {
        songIds = buildSongIds();
    }

    /**
     * Example: with a header, adapter position 3 is song index 2.
     */
    public int toSongPosition(int position) {
        return position - getHeaderCount();
    }

    /**
     * Takes a song index, not an adapter position.
     */
    public Song getSong(int position) {
        return songs.get(position);
    }

    /**
     * position is a song index. The header count is recomputed because the list may have grown
     * from empty to one song.
     */
    public void insertSong(int position, Song song) {
        songs.add(position, song);
        updateHeaderCount();
        songIds = buildSongIds();
    }

    /**
     * position is a song index; songIds is rebuilt so it stays aligned with songs.
     */
    public void removeSong(int position) {
        songs.remove(position);
        songIds = buildSongIds();
    }

    /**
     * Closes the menu held in popupMenu when one is set.
     */
    public void dismissPopup() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Holds one song row and handles its tap, its overflow popup and its ad container.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArtView;
        protected ImageView popupMenuView;
        private MusicVisualizer visualizer;
        private LinearLayout adContainer;
        protected ImageView bitrateView;
        private PopupMenuHelper popupHelper;

        public SongViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.song_title);
            artistView = (TextView) view.findViewById(R.id.song_artist);
            albumArtView = (ImageView) view.findViewById(R.id.albumArt);
            popupMenuView = (ImageView) view.findViewById(R.id.popup_menu);
            adContainer = (LinearLayout) view.findViewById(R.id.ad_layout);

            artistView.setTextColor(artistColor);
            popupMenuView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);

            bitrateView = (ImageView) view.findViewById(R.id.iv_bitrate);

            // In playlists the reorder handle is tinted, and it is replaced by a blank spacer when
            // songs cannot be added.
            if (isPlaylist) {
                ImageView reorderView = (ImageView) view.findViewById(R.id.reorder);
                if (reorderView != null) {
                    reorderView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                    if (!canAddSongs) {
                        reorderView.setVisibility(View.GONE);
                        view.findViewById(R.id.blank).setVisibility(View.VISIBLE);
                    }
                }
            }
            visualizer = (MusicVisualizer) view.findViewById(R.id.visualizer);

            // Listeners are attached once per holder; each one reads the adapter position at click
            // time rather than capturing it here.
            setupPopupMenu(popupMenuView);
            view.setOnClickListener(this);
        }

        /**
         * Fills the row for one song; every branch resets the title color and visualizer, because
         * recycled holders keep whatever state they had before.
         */
        public void bind(Song song) {
            titleView.setText(song.title);
            artistView.setText(song.artist);

            // The Glide signature is the album's play count from playCountsById, or "" when none
            // is recorded, so a changed count gives a different cache key and reloads the art.
            Glide.with(activity.getApplicationContext()).load(MusicUtils.getAlbumArtUri(song.albumId))
                    .signature(new StringSignature(PlaybackBroadcastHandler.playCountsById.containsKey(song.albumId)
                            ? "" + String.valueOf(PlaybackBroadcastHandler.playCountsById.get(song.albumId)) : ""))
                    .placeholder(placeholderArt)
                    .error(placeholderArt)
                    .dontAnimate().centerCrop().into(albumArtView);

            // The current song gets the playing color; the visualizer appears only while playback
            // is active.
            if (PlaybackBroadcastHandler.currentSongId == song.songId) {
                // highlight the current song
                titleView.setTextColor(playingColor);
                if (PlaybackBroadcastHandler.isPlaying) {
                    visualizer.setColor(playingColor);
                    visualizer.setVisibility(View.VISIBLE);
                } else {
                    visualizer.setVisibility(View.GONE);
                }
            } else {
                titleView.setTextColor(titleColor);
                visualizer.setVisibility(View.GONE);
            }

            song.showQualityBadge(bitrateView);
        }

        /**
         * Ignores taps while the holder has no adapter position. If the tapped song is the one
         * already playing, it opens the now playing screen; otherwise it plays the whole list
         * starting at that song.
         */
        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            // Example: with a header, adapter position 4 gives song index 3, which indexes
            // songIds.
            final int position = getAdapterPosition() - getHeaderCount();

            if (PlaybackBroadcastHandler.currentSongId == songIds[position]
                    && PlaybackBroadcastHandler.isPlaying) {
                //if same song is playing, open now playing screen
                Navigator.openNowPlaying(activity, false);
            } else {
                BackgroundExecutor.execute(() -> MusicPlayer.playAll(activity, songIds, position, -1L,
                        MusicUtils.SourceType.NA, false));
            }
        }

        /**
         * popupHelper is non-null while a menu is open, which blocks a second menu from the same
         * row. The onDismiss callback clears it again.
         */
        private void setupPopupMenu(View popupMenuView) {
            popupMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (popupHelper == null) {
                        // This position is used only for the menu title; onMenuItemSelected
                        // recomputes the position when an item is chosen.
                        final int position = getAdapterPosition() - getHeaderCount();
                        final Song song = songs.get(position);

                        PopupMenuHelper.Callback popUpLister = new PopupMenuHelper.Callback() {
                            @Override
                            public void onCreateMenu(MenuInflater menuInflater, Menu menu) {
                                menuInflater.inflate(R.menu.popup_song, menu);
                                // Remove-from-playlist appears only in editable playlists; the
                                // other listed items are made visible every time.
                                if (isPlaylist && canAddSongs) {
                                    menu.findItem(R.id.popup_song_remove_playlist).setVisible(true);
                                }
                                menu.findItem(R.id.popup_song_share).setVisible(true);
                                menu.findItem(R.id.edit_tags).setVisible(true);
                                menu.findItem(R.id.set_as_ringtone).setVisible(true);
                                menu.findItem(R.id.popup_song_delete).setVisible(true);
                                menu.findItem(R.id.song_info).setVisible(true);
                            }

                            @Override
                            public void onMenuItemClick(MenuItem menuItem) {
                                onMenuItemSelected(menuItem);
                            }

                            @Override
                            public void onDismiss() {
                                popupHelper = null;
                            }

                        };
                        popupHelper = new PopupMenuHelper.Builder(activity, popUpLister)
                                .setTitle(song.title)
                                .show();
                    }
                }
            });
        }

        /**
         * Recomputes the song index at selection time, because the row may have moved since the
         * menu opened.
         */
        private void onMenuItemSelected(MenuItem item) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }

            final int position = getAdapterPosition() - getHeaderCount();
            switch (item.getItemId()) {
                case R.id.popup_song_play_next:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "PlayNext", "");
                    }
                    // This local songIds shadows the field, holding only the selected song's ID.
                    long[] songIds = new long[]{ songs.get(position).songId };
                    MusicPlayer.playNext(activity, songIds, -1L, MusicUtils.SourceType.NA);
                    break;
                case R.id.popup_song_play:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Play", "");
                    }
                    // The outer class is named explicitly so that the full list is played, not the
                    // shadowing one-element local.
                    BackgroundExecutor.execute(() -> MusicPlayer.playAll(activity,
                            SongListAdapter3.this.songIds, position, -1L,
                            MusicUtils.SourceType.NA, false));
                    break;
                case R.id.popup_song_addto_playlist:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Add to playlist", "");
                    }
                    PlaylistDialog.newInstance(songs.get(position)).show(
                            activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                case R.id.popup_song_addto_queue:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Add to queue", "");
                    }
                    // Reuses the local one-element array for the queue call.
                    songIds = new long[] {songs.get(position).songId};
                    MusicPlayer.addToQueue(activity, songIds, -1L, MusicUtils.SourceType.NA);
                    break;
                case R.id.popup_song_goto_album:
                    Navigator.navigateToAlbum(activity, songs.get(position).albumId);
                    break;
                case R.id.popup_song_goto_artist:
                    Navigator.navigateToArtist(activity, songs.get(position).artistId);
                    break;
                case R.id.popup_song_share:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Share", "");
                    }
                    MusicUtils.shareTrack(activity, songs.get(position).songId);
                    break;
                case R.id.edit_tags:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Edit tags", "");
                    }
                    Navigator.openSongTagEditor(activity, songs.get(position));
                    break;
                case R.id.song_info:
                    MusicUtils.createSongInfoDialog((Context) activity, songs.get(position)).show();
                    break;
                case R.id.set_as_ringtone:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Set as ringtone", "");
                    }
                    MusicUtils.setAsRingtone(activity, songs.get(position));
                    break;
                case R.id.popup_song_remove_playlist:
                    // Removes the song from the stored playlist, drops it from songs and songIds,
                    // then notifies the list and broadcasts playlist updates.
                    MusicUtils.removeFromPlaylist(activity, songs.get(position).songId, playlistId);
                    removeSong(position);
                    // The row's adapter position counts the header.
                    SongListAdapter3.this.notifyItemRemoved(position + getHeaderCount());
                    PlaylistFragment.sendPlaylistUpdate(activity, playlistId);

                    // Notifies PlaylistDetailFragment listeners after PlaylistFragment has been
                    // told about the same playlist.
                    PlaylistDetailFragment.sendUpdateBroadcast(activity);
                    break;
                case R.id.popup_song_delete:
                    if (analyticsEnabled) {
                        Analytics.logEvent(activity, "歌曲更多", "Delete from device", "");
                    }
                    // The delete dialog receives this adapter and the song index along with the
                    // one-element ID array.
                    songIds = new long[]{ songs.get(position).songId };
                    MusicUtils.showDeleteDialog(activity, songs.get(position).title,
                            songIds, SongListAdapter3.this, position);
                    break;
            }
        }

        /**
         * adContainer is null when the inflated layout has no ad_layout view, in which case
         * nothing is shown.
         */
        public void showAd() {
            if (adContainer != null) {
                HomeBannerAdManager.getInstance().showAd(activity, adContainer);
            }
        }

        /**
         * Removes any banner left in this recycled row by an earlier binding.
         */
        public void hideAd() {
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        }
    }
}

/*
 * Shows a genre's songs under two header rows: a horizontal strip of the albums those songs belong
 * to, then a shuffle row with the song count. Three views of the same data are kept in step: the
 * song list, a parallel array of song ids used for playback, and album sections grouped from the
 * songs. The constructor and setSongs rebuild all three. Adapter positions are shifted by
 * HEADER_COUNT, so position 0 is the album strip, 1 is the shuffle row, and position p from 2 up
 * is song p − 2. Song rows take their highlight and visualizer state from
 * PlaybackBroadcastHandler, and each offers a popup of per-song actions.
 */
package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.popup.PopupMenuHelper;
import lucky.music.player.mp3.trending.dialogs.PlaylistDialog;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.widgets.MusicVisualizer;
import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;

/**
 * Extends the raw base adapter. onBindViewHolder and onViewRecycled cast every holder to
 * SongViewHolder, which holds because createHolder is the only holder factory.
 */
public class SongListAdapter2 extends BaseIndexedAdapter {
    private List<Song> songs;
    /**
     * One Album per distinct albumId found in songs, with trackCount set to the number of songs
     * from that album.
     */
    private List<Album> sections;
    /**
     * Indexed exactly like songs, so a song index doubles as the start index passed to playAll.
     */
    private long[] songIds;
    private Activity activity;
    /**
     * Passed with IdType.Genre when the shuffle row or a song row starts playback.
     */
    private long genreId;
    private String themeName;
    private Drawable placeholderArt;
    private int primaryTextColor;
    private int secondaryTextColor;
    private int accentColor;
    private int iconColor;

    public SongListAdapter2(Activity activity, List<Song> songs, long genreId) {
        this.songs = songs;
        this.activity = activity;
        this.genreId = genreId;
        songIds = buildSongIds();
        themeName = ThemeUtils2.getThemeKey(activity);
        placeholderArt = ContextCompat.getDrawable(activity, MusicUtils.getDefaultArtworkRes(activity, themeName, false));
        primaryTextColor = e.i(activity, themeName);
        secondaryTextColor = e.k(activity, themeName);
        // The current song's title and visualizer use this highlight color, which is separate from
        // the theme text colors.
        accentColor = MusicUtils.getHighlightColor(activity);
        iconColor = e.y(activity, themeName);
        // Built after songs is assigned, since grouping reads that list.
        sections = groupSongsByAlbum(songs);
    }

    /**
     * Example: songs with albumIds 7, 7 and 9 give two Albums, 7 with trackCount 2 and 9 with
     * trackCount 1. Each Album takes its title from the first song seen for that id, and an empty
     * list gives an empty result.
     */
    public static List<Album> groupSongsByAlbum(List<Song> songs) {
        Map<Long, Album> sections = new HashMap<>();
        for (Song song : songs) {
            Album s = sections.get(song.albumId);
            if (s != null) {
                s.trackCount += 1;
            } else {
                s = new Album(song.albumId, song.album, "", -1, 1, -1);
                sections.put(s.albumId, s);
            }
        }
        // The albums come out in HashMap iteration order, not in the order the songs appear.
        return new ArrayList<>(sections.values());
    }

    /**
     * Rebuilds the id array and sections together so indexes stay parallel. No notify call is made
     * here.
     */
    public void setSongs(List<Song> songs) {
        this.songs = songs;
        songIds = buildSongIds();
        sections = groupSongsByAlbum(songs);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((SongViewHolder) holder);
    }

    /**
     * View type -1 is the shuffle header and -2 the album strip header; any other type uses the
     * song row layout.
     */
    public SongViewHolder createHolder(ViewGroup parent, int viewType) {
        int layout = R.layout.item_artist_song;
        switch (viewType) {
            case -1:
                layout = R.layout.header_shuffle_songs;
                break;
            case -2:
                layout = R.layout.artist_detail_albums_header;
                break;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, null);
        // The holder receives the view type so it looks up only the views that exist in that
        // layout.
        return new SongViewHolder(view, viewType);
    }

    public void bindHolder(SongViewHolder holder, int position) {
        // Shifting by the header count maps rows onto the cases below: position 0 becomes -2
        // (album strip), 1 becomes -1 (shuffle row), and 2 becomes song index 0. This is the same
        // mapping getItemViewType uses.
        position -= HEADER_COUNT;
        switch (position) {
            case -1:
                String s = String.valueOf(songs.size());
                holder.countText.setText(s);
                break;
            case -2:
                // The album strip's layout manager, decorations and adapter are reset on every
                // bind.
                setupAlbumList(holder.albumsRecycler);
                break;
            default:
                Song song = songs.get(position);
                holder.titleText.setText(song.title);
                holder.albumText.setText(song.album);
                song.showQualityBadge(holder.bitrateIcon);

                // The signature is the value stored in playCountsById for this album id, or an
                // empty string. Because Glide folds the signature into its cache key, a changed
                // value makes it load the art again instead of reusing the cached image.
                Glide.with(activity)
                    .load(MusicUtils.getAlbumArtUri(song.albumId))
                    .placeholder(placeholderArt)
                    .error(placeholderArt)
                    .signature(new StringSignature(PlaybackBroadcastHandler.playCountsById.containsKey(song.albumId) ?
                        PlaybackBroadcastHandler.playCountsById.get(song.albumId) + "" : ""))
                    .centerCrop().into(holder.albumArt);

                // Both branches set the title color and visualizer visibility, because a recycled
                // holder may still carry the current-song styling. The visualizer shows only while
                // the current song is playing.
                if (PlaybackBroadcastHandler.currentSongId == song.songId) {
                    holder.titleText.setTextColor(accentColor);
                    if (PlaybackBroadcastHandler.isPlaying) {
                        holder.visualizer.setColor(accentColor);
                        holder.visualizer.setVisibility(View.VISIBLE);
                    } else {
                        holder.visualizer.setVisibility(View.GONE);
                    }
                } else {
                    holder.titleText.setTextColor(primaryTextColor);
                    holder.visualizer.setVisibility(View.GONE);
                }
                break;
        }

    }

    public void releaseViewHolder(SongViewHolder holder) {
        // setupAlbumList adds a +spacing decoration on every bind. RecyclerView sums the offsets
        // from all its decorations, so this -spacing one cancels it until the next bind clears
        // both.
        if (holder.getItemViewType() == -2)
            addHeaderSpacing(holder.albumsRecycler);
    }

    @Override
    public int getItemCount() {
        // Headers appear only when there are songs. For example, 5 songs give 7 rows, while an
        // empty or null list gives 0 rows with no headers.
        int count = songs != null ? songs.size() : 0;
        return count == 0 ? count : count + HEADER_COUNT;
    }

    @Override
    protected int getHeaderCount() {
        // Reports zero headers for an empty list, so position arithmetic elsewhere matches what
        // getItemCount shows.
        return getItemCount() > 0 ? HEADER_COUNT : 0;
    }

    private void setupAlbumList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        // A rebind without a recycle finds the decorations of the last bind still there.
        while (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
        recyclerView.addItemDecoration(new SpacingDecoration(spacing));
        recyclerView.setNestedScrollingEnabled(false);
        // A fresh ArtistAlbumAdapter is created over the current sections on each bind, so the
        // strip reflects the latest setSongs call.
        recyclerView.setAdapter(new ArtistAlbumAdapter(activity, sections));
    }

    private void addHeaderSpacing(RecyclerView recyclerView) {
        int spacing = activity.getResources().getDimensionPixelSize(R.dimen.spacing_card);
        // Adds the negated spacing so its offset cancels the positive one added in setupAlbumList.
        recyclerView.addItemDecoration(new SpacingDecoration(-spacing));
    }

    @Override
    protected void refreshSongIds() {
        // Rebuilds the id array from the current songs list so it stays parallel to it.
        songIds = buildSongIds();
    }

    /**
     * Example: songs with ids 11, 42 and 7 give the array [11, 42, 7], in list order.
     */
    public long[] buildSongIds() {
        long[] ids = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            ids[i] = songs.get(i).songId;
        }
        return ids;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        switch (position) {
            case 0:
                type = -2;
                break;
            case 1:
                type = -1;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    @Override
    protected List<? extends Indexable> getItems() {
        return songs;
    }

    /**
     * A single holder class serves all three row types. Only the views for its own type are looked
     * up; the rest stay null.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RecyclerView albumsRecycler;

        int viewType;
        protected TextView countText;
        protected TextView titleText;
        protected TextView albumText;
        protected ImageView albumArt;
        private MusicVisualizer visualizer;
        protected ImageView bitrateIcon;
        protected ImageView popupButton;
        private PopupMenuHelper popupMenu;


        public SongViewHolder(View itemView, int viewType) {
            super(itemView);

            // Stored so onClick can branch on the row type without calling back into the adapter.
            this.viewType = viewType;

            switch (viewType) {
                case -1:
                    countText = (TextView) itemView.findViewById(R.id.tv_count);
                    titleText = (TextView) itemView.findViewById(R.id.tv_title);

                    countText.setTextColor(secondaryTextColor);
                    titleText.setTextColor(primaryTextColor);
                    break;
                case -2:
                    albumsRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view_album);
                    break;
                default:
                    titleText = (TextView) itemView.findViewById(R.id.song_title);
                    albumText = (TextView) itemView.findViewById(R.id.song_album);
                    bitrateIcon = (ImageView) itemView.findViewById(R.id.iv_bitrate);
                    albumArt = (ImageView) itemView.findViewById(R.id.albumArt);
                    popupButton = (ImageView) itemView.findViewById(R.id.popup_menu);
                    popupButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                    albumText.setTextColor(secondaryTextColor);
                    visualizer = (MusicVisualizer) itemView.findViewById(R.id.visualizer);
                    setupPopupMenu();
                    break;
            }
            // Every row type gets a click listener; the album strip's branch in onClick does
            // nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == -1)
                return;
            // For song rows this is the index into songs and songIds; for header rows it comes out
            // negative and is not used.
            int position = getAdapterPosition() - getHeaderCount();
            switch (viewType) {
                case -1:
                    // The shuffle row plays the whole genre id array with start position -1 and
                    // the final flag set to true, which differs from a song tap.
                    BackgroundExecutor.execute(() -> MusicPlayer.playAll(
                        activity, songIds, -1, genreId, MusicUtils.IdType.Genre, true));
                    break;
                case -2:
                    break;
                default:
                    // click on now playing song
                    if (PlaybackBroadcastHandler.currentSongId == songIds[position] &&
                        PlaybackBroadcastHandler.isPlaying) {
                        Navigator.openNowPlaying(activity, false);
                    } else {
                        // Any other song, or the current one while paused, starts playback of the
                        // whole list from this index, run on BackgroundExecutor.
                        BackgroundExecutor.execute(() -> MusicPlayer.playAll(
                            activity, songIds, position, genreId, MusicUtils.IdType.Genre, false));
                    }
                    break;
            }
        }

        private void setupPopupMenu() {
            popupButton.setOnClickListener((view) -> {
                // Blocks a second popup while one from this holder is open; onDismiss clears
                // popupMenu.
                if (getAdapterPosition() == -1 || popupMenu != null)
                    return;
                int position = getAdapterPosition() - getHeaderCount();
                final Song song = songs.get(position);
                PopupMenuHelper.Callback callback = new PopupMenuHelper.Callback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(R.menu.popup_song, menu);
                        // Turns on the entries specific to song rows in the shared popup_song
                        // menu.
                        menu.findItem(R.id.popup_song_share).setVisible(true);
                        menu.findItem(R.id.popup_song_delete).setVisible(true);
                        menu.findItem(R.id.edit_tags).setVisible(true);
                        menu.findItem(R.id.set_as_ringtone).setVisible(true);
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
                };
                popupMenu = new PopupMenuHelper.Builder(activity, callback)
                    .setTitle(song.title)
                    .show();
            });
        }

        private void onPopupItemSelected(MenuItem item) {
            if (getAdapterPosition() == -1)
                return;
            // The position is recomputed when the item is chosen rather than when the popup
            // opened, so it reflects the row's current place.
            int position = getAdapterPosition() - getHeaderCount();
            switch (item.getItemId()) {
                case R.id.popup_song_play:
                    // Unlike a row tap, this plays from the chosen song with id -1 and IdType.NA,
                    // not with the genre.
                    BackgroundExecutor.execute(() -> MusicPlayer.playAll(activity, songIds, position, -1, MusicUtils.IdType.NA, false));
                    break;
                case R.id.popup_song_play_next:
                    // Play next and Add to queue each wrap the single song id in a one-element
                    // array.
                    long[] id1 = new long[]{songs.get(position).songId};
                    MusicPlayer.playNext(activity, id1, -1, MusicUtils.IdType.NA);
                    break;
                case R.id.popup_song_addto_queue:
                    long[] id2 = new long[]{songs.get(position).songId};
                    MusicPlayer.addToQueue(activity, id2, -1, MusicUtils.IdType.NA);
                    break;
                case R.id.popup_song_addto_playlist:
                    PlaylistDialog.newInstance(songs.get(position))
                        .show(((AppCompatActivity)activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                    break;
                case R.id.popup_song_goto_album:
                    Navigator.navigateToAlbum(activity, songs.get(position).albumId);
                    break;
                case R.id.popup_song_goto_artist:
                    Navigator.navigateToArtist(activity, songs.get(position).artistId);
                    break;
                case R.id.edit_tags:
                    Navigator.openSongTagEditor(activity, songs.get(position));
                    break;
                case R.id.popup_song_share:
                    MusicUtils.shareTrack(activity, songs.get(position).songId);
                    break;
                case R.id.popup_song_delete:
                    long[] ids = new long[] {songs.get(position).songId};
                    // The dialog receives this adapter and the song index along with the id to
                    // delete.
                    MusicUtils.showDeleteDialog(activity, songs.get(position).title, ids, SongListAdapter2.this, position);
                    break;
                case R.id.song_info:
                    MusicUtils.createSongInfoDialog(activity, songs.get(position)).show();
                    break;
                case R.id.set_as_ringtone:
                    // The cast requires the hosting activity to be a FragmentActivity.
                    MusicUtils.setRingtone((FragmentActivity) activity, songs.get(position));
                    break;
            }
        }
    }

    /**
     * Must equal the number of header cases in getItemViewType. bindHolder, getItemCount and
     * getHeaderCount all offset positions by it.
     */
    private static final int HEADER_COUNT = 2;

    /**
     * Sets only a left offset. setupAlbumList adds it with positive spacing and addHeaderSpacing
     * with negative spacing, so their offsets can cancel.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
        }
    }
}

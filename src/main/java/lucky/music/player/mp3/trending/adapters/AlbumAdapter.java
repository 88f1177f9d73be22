/*
 * Shows albums as grid cards with cover art, title and artist, puts a banner ad into some cards,
 * and offers a popup menu per album. The constructor reads the colors and the ad interval once.
 * bindViewHolder fills each card and uses the list size and position to decide whether the card's
 * ad container shows the shared AlbumBannerAdManager ad. Menu actions get the album's song ids off
 * the main thread through queryAlbumSongIds, then pass the array to MusicPlayer or a dialog on the
 * main thread. setAlbums replaces the list reference without any notify call, so callers must
 * refresh the adapter themselves.
 */
package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.AlbumBannerAdManager;
import lucky.music.player.mp3.trending.ads2.AdConfigReader;
import lucky.music.player.mp3.trending.popup.PopupMenuHelper;
import lucky.music.player.mp3.trending.dialogs.PlaylistDialog;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.widgets.SectionNameProvider;
import lucky.music.player.mp3.trending.widgets.indexScroller.Indexable;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.tagger.TaggerDialog;

import com.annimon.stream.Stream;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AlbumAdapter extends BaseIndexedAdapter implements SectionNameProvider {

    private List<Album> albums;

    /**
     * The number of positions between ad slots, read from AdConfigReader; it must be nonzero
     * because bindViewHolder takes the position modulo this value.
     */
    private final int adInterval;
    private Activity activity;
    private Drawable placeholderArt;
    private int titleColor;
    private int artistColor;
    private String themeKey;
    private int popupIconColor;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AlbumAdapter(Activity activity, List<Album> albums) {
        this.albums = albums;
        this.activity = activity;
        // The theme colors are read once here, and holders created later reuse these values, so a
        // theme change shows up only in a new adapter.
        themeKey = ThemeUtils2.getATEKey(activity);
        placeholderArt = ContextCompat.getDrawable(this.activity, MusicUtils.getDefaultArtRes(this.activity));
        titleColor = e.i(this.activity, themeKey);
        artistColor = e.k(this.activity, themeKey);
        popupIconColor = e.y(this.activity, themeKey);
        adInterval = AdConfigReader.getBannerInterval(activity);
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters on the root of item_album_grid are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid, null);
        return new AlbumViewHolder(view);
    }

    public void bindViewHolder(final AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.titleText.setText(album.title);
        holder.artistText.setText(album.artist);

        // The signature is the album's play count from PlaybackBroadcastHandler.playCountsById, or
        // an empty string when none is recorded. Glide therefore reuses its cached art until that
        // count changes, and then loads the image again.
        Glide.with(activity)
                .load(MusicUtils.getAlbumArtUri(album.albumId))
                .error(placeholderArt)
                .signature(new StringSignature((String) (PlaybackBroadcastHandler.playCountsById.containsKey(album.albumId) ? ""+PlaybackBroadcastHandler.playCountsById.get(album.albumId) : "")))
                .dontAnimate()
                .centerCrop()
                .into(holder.artView);

        // 实现单个广告插入
        if (albums.size() % 2 == 0 && position % adInterval == 2 || albums.size() % 2 == 1 && position % adInterval == 3) {
            // && binds tighter than ||, so the two clauses split on list parity. With adInterval
            // 10, a 20-album list gets the ad at positions 2, 12, 22 and so on, and a 21-album
            // list at 3, 13, 23. With an interval of 3 only even-sized lists can match, and with 2
            // or 1 no position ever matches.
            if (AlbumBannerAdManager.getInstance().hasAdView()) {
                AlbumBannerAdManager.getInstance().showAd(activity, holder.adContainer);
            }
        } else {
            // Clears recycled cards so an ad shown at an earlier position does not stay on a card
            // that is not an ad slot.
            holder.adContainer.removeAllViews();
        }

        if (MusicUtils.isLollipop()) {
            // The name includes the position and must match the name onClick pairs with artView
            // for the shared-element transition.
            holder.artView.setTransitionName("transition_album_art" + position);
        }
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    @Override
    public String getSectionName(int position) {
        // Uses the first character of the title, so every title must be non-null and non-empty; a
        // null or empty list gives an empty string.
        return albums == null || albums.size() == 0 ? "" : Character.toString(albums.get(position).title.charAt(0));
    }

    @Override
    protected List<? extends Indexable> getItems() {
        return albums;
    }

    private Single<long[]> queryAlbumSongIds(long albumId) {
        // Collects the ids of the repository's songs whose albumId matches. first with an
        // empty-array default gives an empty array if the source completes with no item, and the
        // query is subscribed on the io scheduler.
        return SongRepository.getInstance().querySongs(song -> song.albumId == albumId)
                    .map(songs -> Stream.of(songs).mapToLong(song -> song.songId).toArray())
                    .first(new long[] {})
                    .subscribeOn(Schedulers.io());
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleText;
        protected TextView artistText;
        protected ImageView artView;
        private final ImageView popupButton;
        private PopupMenuHelper popupMenu;
        private LinearLayout adContainer;
        protected View footer;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.album_title);
            artistText = (TextView) itemView.findViewById(R.id.album_artist);
            artView = (ImageView) itemView.findViewById(R.id.album_art);
            adContainer = (LinearLayout) itemView.findViewById(R.id.ad_layout);
            footer = itemView.findViewById(R.id.footer);

            itemView.setOnClickListener(this);
            titleText.setTextColor(titleColor);
            artistText.setTextColor(artistColor);

            popupButton = (ImageView) itemView.findViewById(R.id.popup_menu);
            popupButton.setColorFilter(popupIconColor, PorterDuff.Mode.SRC_ATOP);
            setupPopupButton();
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the holder has no current position, for example
            // just after a removal, and the click is ignored then.
            final int position = getAdapterPosition();
            if (position >= 0) {
                Pair<View, String> transitionPair = new Pair<>(artView, "transition_album_art" + position);
                Navigator.showAlbumDetail(activity, albums.get(position).albumId, transitionPair);
            }
        }

        private void setupPopupButton() {
            popupButton.setOnClickListener(v -> {
                // popupMenu stays non-null while a menu is showing, so further taps do nothing
                // until onDismiss clears it.
                if (getAdapterPosition() == -1 || popupMenu != null)
                    return;

                int position = getAdapterPosition();
                Album album = albums.get(position);

                Analytics.logEvent(activity, "Album更多", "点击", "");

                popupMenu = new PopupMenuHelper.Builder(activity, new PopupMenuHelper.Callback() {
                    @Override
                    public void onCreateMenu(MenuInflater inflater, Menu menu) {
                        inflater.inflate(R.menu.popup_song, menu);
                        // Reuses the song popup menu and turns on the tag editing item for albums.
                        menu.findItem(R.id.popup_edit_tag).setVisible(true);
                    }

                    @Override
                    public void onMenuItemClick(MenuItem action) {
                        handlePopupAction(action);
                    }

                    @Override
                    public void onDismiss() {
                        popupMenu = null;
                    }
                })
                        .setTitle(album.title)
                        .show();
            });
        }

        private void handlePopupAction(MenuItem action) {
            // The position is read again when an action is chosen, because the holder may have
            // been rebound or detached while the menu was open.
            if (getAdapterPosition() == -1)
                return;

            int position = getAdapterPosition();
            Album album = albums.get(position);
            switch (action.getItemId()) {
                case R.id.popup_song_play_next:
                    Analytics.logEvent(activity, "Album更多", "PlayNext", "");
                    // Each song-based action runs the same query and gets the id array on the main
                    // thread; errors are only printed, and an album with no matching songs passes
                    // an empty array on.
                    queryAlbumSongIds(album.albumId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(songIds -> {
                                Log.e("AlbumAdapter", "Play next");
                                MusicPlayer.playNext(activity, songIds, -1L, MusicUtils.PlayContext.NA);
                            }, e1 -> e1.printStackTrace());
                    break;
                case R.id.popup_song_play:
                    Analytics.logEvent(activity, "Album更多", "Play", "");
                    queryAlbumSongIds(album.albumId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(songIds -> {
                                // playAll is moved onto BackgroundExecutor instead of running on
                                // the main thread, where the result arrives.
                                BackgroundExecutor.execute(() -> {
                                    MusicPlayer.playAll(activity, songIds, 0, -1L, MusicUtils.PlayContext.NA, false);
                                });
                            }, e1 -> e1.printStackTrace());
                    break;
                case R.id.popup_song_addto_queue:
                    Analytics.logEvent(activity, "Album更多", "Add to queue", "");
                    queryAlbumSongIds(album.albumId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(songIds -> {
                                MusicPlayer.addToQueue(activity, songIds, -1L, MusicUtils.PlayContext.NA);
                            }, e1 -> e1.printStackTrace());
                    break;
                case R.id.popup_song_addto_playlist:
                    Analytics.logEvent(activity, "Album更多", "Add to playlist", "");
                    queryAlbumSongIds(album.albumId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(songIds -> {
                                PlaylistDialog.newInstance(songIds)
                                        .show(((FragmentActivity) activity).getSupportFragmentManager(), "ADD_PLAYLIST");
                            }, e1 -> e1.printStackTrace());
                    break;
                case R.id.popup_edit_tag:
                    Analytics.logEvent(activity, "Album更多", "Rename", "");
                    // Tag editing takes the Album object itself and needs no song query.
                    TaggerDialog.newInstance(album)
                            .show(((FragmentActivity) activity).getSupportFragmentManager());
                    break;
                default:
                    break;
            }
        }
    }
}

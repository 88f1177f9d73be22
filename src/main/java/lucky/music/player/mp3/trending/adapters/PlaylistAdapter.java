package lucky.music.player.mp3.trending.adapters;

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
import android.widget.TextView;

import com.afollestad.appthemeengine.e;
import com.b.a.g_2;

import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.HomeBannerAdManager;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.dialogs.CreatePlaylistDialog;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;
import lucky.music.player.mp3.trending.loaders.LastAddedSongs;
import lucky.music.player.mp3.trending.loaders.PlaylistSongs;
import lucky.music.player.mp3.trending.loaders.SongSourceQueries;
import lucky.music.player.mp3.trending.loaders.SortedSongs;
import lucky.music.player.mp3.trending.models.Artist;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.popup.PopupMenuHelper;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

/**
 * Rows of the playlist tab. Each Artist is a playlist: artistId its id (the auto lists have the
 * negative ids of MusicUtils.Type), trackCount and thumbnail filled by PlaylistFragment. A tap
 * opens the playlist; the row menu plays it, and renames or deletes a user playlist.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
    private final FragmentActivity activity;
    private List<Artist> items;
    private final Drawable placeholder;
    private final int titleColor, countColor;

    public PlaylistAdapter(FragmentActivity activity, List<Artist> items) {
        this.activity = activity;
        this.items = items;
        String theme = ThemeUtils2.getThemeKey(activity);
        placeholder = ContextCompat.getDrawable(activity, MusicUtils.getAlbumPlaceholderRes(activity, theme, false));
        titleColor = e.i(activity, theme);
        countColor = e.k(activity, theme);
    }

    public List<Artist> getItems() {
        return items;
    }

    public void setItems(List<Artist> items) {
        this.items = items;
    }

    /** The detail screen's action for a playlist id. */
    public static String actionFor(long id) {
        switch (MusicUtils.Type.fromId(id)) {
            case LastAdded:
                return "navigate_playlist_lastadded";
            case RecentlyPlayed:
                return "navigate_playlist_recent";
            case TopTracks:
                return "navigate_playlist_toptracks";
            default:
                return "navigate_playlist";
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Artist playlist = items.get(position);
        holder.name.setText(playlist.name);
        holder.count.setText(MusicUtils.makeLabel(activity, R.plurals.Nsongs, playlist.trackCount));
        if (playlist.thumbnail == null || "nosongs".equals(playlist.thumbnail)) {
            holder.art.setImageDrawable(placeholder);
        } else {
            g_2.b(activity.getApplicationContext()).a(playlist.thumbnail).a(placeholder).b(placeholder)
                    .a().d().a(holder.art);
        }
        // The home banner sits under the first row while the playlist tab is shown.
        holder.adLayout.removeAllViews();
        if (position == 0 && PlaybackBroadcastHandler.currentIndex == 1 && HomeBannerAdManager.getInstance().hasAdView()) {
            HomeBannerAdManager.getInstance().showAd(activity, holder.adLayout);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    private static long[] songIds(FragmentActivity activity, long id) {
        List<Song> songs;
        switch (MusicUtils.Type.fromId(id)) {
            case LastAdded:
                songs = LastAddedSongs.getLastAddedSongs(activity);
                break;
            case RecentlyPlayed:
                songs = SortedSongs.fromQuery(SongSourceQueries.query(activity, SongSourceQueries.SongSource.RecentSongs));
                break;
            case TopTracks:
                songs = SortedSongs.fromQuery(SongSourceQueries.query(activity, SongSourceQueries.SongSource.TopTracks));
                break;
            default:
                songs = PlaylistSongs.getSongsInPlaylist(activity, id);
        }
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = songs.get(i).songId;
        return ids;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView art;
        final TextView name;
        final TextView count;
        final LinearLayout adLayout;

        ItemHolder(View view) {
            super(view);
            art = (ImageView) view.findViewById(R.id.playlist_art);
            name = (TextView) view.findViewById(R.id.playlist_name);
            count = (TextView) view.findViewById(R.id.playlist_count);
            adLayout = (LinearLayout) view.findViewById(R.id.ad_layout);
            name.setTextColor(titleColor);
            count.setTextColor(countColor);
            view.setOnClickListener(this);
            view.findViewById(R.id.popup_menu).setOnClickListener(v -> showMenu());
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Artist playlist = items.get(getAdapterPosition());
            Navigator.showPlaylistDetail(activity, actionFor(playlist.artistId), playlist.artistId, playlist.name, null);
        }

        private void showMenu() {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            final Artist playlist = items.get(getAdapterPosition());
            // The auto lists and the favourites keep their names and cannot be deleted here.
            final boolean editable = playlist.artistId >= 0 && !playlist.name.equals(activity.getString(R.string.my_favourite));
            new PopupMenuHelper.Builder(activity, new PopupMenuHelper.Callback() {
                @Override
                public void onCreateMenu(MenuInflater inflater, Menu menu) {
                    inflater.inflate(R.menu.popup_playlist, menu);
                    menu.findItem(R.id.popup_playlist_rename).setVisible(editable);
                    menu.findItem(R.id.popup_playlist_delete).setVisible(editable);
                }

                @Override
                public void onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    if (id == R.id.popup_playlist_play) {
                        BackgroundExecutor.execute(() -> MusicPlayer.playAll(activity, songIds(activity, playlist.artistId),
                                -1, -1L, MusicUtils.SourceType.NA, false));
                    } else if (id == R.id.popup_playlist_rename) {
                        CreatePlaylistDialog.newInstance(playlist.artistId, playlist.name)
                                .a(activity.getSupportFragmentManager(), "RENAME_PLAYLIST");
                    } else if (id == R.id.popup_playlist_delete) {
                        FavouriteManager.deletePlaylist(activity, playlist.artistId);
                        PlaylistFragment.sendPlaylistUpdate(activity, playlist.artistId);
                    }
                }

                @Override
                public void onDismiss() {
                }
            }).setTitle(playlist.name).show();
        }
    }
}

/*
 * Lists playlists, carried as Artist objects, with a name, song count and thumbnail, and opens the
 * detail screen using the action string actionFor picks from the id. The placeholder and text
 * colours come from the theme key once, in the constructor, and holders apply the colours only
 * when created, so a theme change needs a new adapter. Row 0 also hosts the home banner. setItems
 * only swaps the list; the caller must notify.
 */
package lucky.music.player.mp3.trending.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;
import com.bumptech.glide.Glide;

import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.HomeBannerAdManager;
import lucky.music.player.mp3.trending.models.Artist;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

/**
 * Rows of the playlist tab. Each Artist is a playlist: artistId its id (the auto lists have the
 * negative ids of MusicUtils.Type), trackCount and thumbnail filled by PlaylistFragment. A tap
 * opens the playlist.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ItemHolder> {
    private final FragmentActivity activity;
    private List<Artist> items;
    /**
     * One drawable shared by every row, used directly for empty playlists and as Glide's
     * placeholder and error image.
     */
    private final Drawable placeholder;
    /**
     * Read once from the theme key; each holder applies them only when it is created.
     */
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
        // For example, an id whose Type is TopTracks gives "navigate_playlist_toptracks". Any id
        // outside the three automatic types, including user playlists, gives "navigate_playlist".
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
        // A null thumbnail or the "nosongs" marker skips Glide and shows the shared placeholder.
        if (playlist.thumbnail == null || "nosongs".equals(playlist.thumbnail)) {
            holder.art.setImageDrawable(placeholder);
        } else {
            // Loaded through the application context, so the request is not tied to the activity.
            // dontAnimate turns off the fade, and centerCrop fills the square.
            Glide.with(activity.getApplicationContext()).load(playlist.thumbnail).placeholder(placeholder).error(placeholder)
                    .dontAnimate().centerCrop().into(holder.art);
        }
        // The home banner sits under the first row while the playlist tab is shown.
        holder.adLayout.removeAllViews();
        // The container was emptied just above, so a recycled holder that showed the banner at row
        // 0 does not carry it to another row. All three conditions must hold; hasAdView() is false
        // until an ad has loaded.
        if (position == 0 && PlaybackBroadcastHandler.currentIndex == 1 && HomeBannerAdManager.getInstance().hasAdView()) {
            HomeBannerAdManager.getInstance().showAd(activity, holder.adLayout);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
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
        }

        @Override
        public void onClick(View v) {
            // Skips taps on a row that is being removed or rebound.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Artist playlist = items.get(getAdapterPosition());
            // The id picks the action and is also passed on as the playlist id; the last argument
            // is null.
            Navigator.showPlaylistDetail(activity, actionFor(playlist.artistId), playlist.artistId, playlist.name, null);
        }
    }
}

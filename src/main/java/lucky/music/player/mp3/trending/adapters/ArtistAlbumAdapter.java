/*
 * Binds an artist's albums into cards with a title, a plural song count and cover art loaded by
 * Glide, and opens the album screen on a tap. The adapter keeps the activity and the list it was
 * given. The click handler reads that same list by the holder's current adapter position, so the
 * list has to stay in step with what the RecyclerView was last told.
 */
package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;

/** The horizontal album strip of an artist's song list; a tap opens the album. */
public class ArtistAlbumAdapter extends RecyclerView.Adapter<ArtistAlbumAdapter.ItemHolder> {
    /**
     * Serves both as the resource source and as Glide's lifecycle owner, so image loads stop along
     * with the activity.
     */
    private final Activity activity;
    /**
     * Kept exactly as passed in, not copied; a null list gives an empty strip instead of a crash.
     */
    private final List<Album> albums;

    public ArtistAlbumAdapter(Activity activity, List<Album> albums) {
        this.activity = activity;
        this.albums = albums;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist_album, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.title);
        // trackCount is both the plural selector and the format argument: 1 picks the singular
        // form, and 12 picks the plural form with "12" filled in.
        holder.count.setText(activity.getResources().getQuantityString(
                R.plurals.artist_album_songs, album.trackCount, album.trackCount));
        // The same default art is used while loading and when the album has no art, so a recycled
        // card shows it instead of the previous album's cover.
        int placeholder = MusicUtils.getDefaultArtRes(activity, false);
        Glide.with(activity)
                .load(MusicUtils.getAlbumArtUri(album.albumId))
                .placeholder(placeholder)
                .error(placeholder)
                .into(holder.art);
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView art;
        final TextView title;
        final TextView count;

        ItemHolder(View view) {
            super(view);
            art = (ImageView) view.findViewById(R.id.artist_album_art);
            title = (TextView) view.findViewById(R.id.artist_album_title);
            count = (TextView) view.findViewById(R.id.artist_album_count);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs when the row was removed or the data changed before the next
            // layout; indexing the list then could go out of range.
            if (position != RecyclerView.NO_POSITION) {
                Navigator.navigateToAlbum(activity, albums.get(position).albumId);
            }
        }
    }
}

package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

/**
 * The songs of one album: track number, title, artist and length. A tap plays the album from that
 * song; the playing song's title takes the playing colour.
 */
public class AlbumSongsAdapter extends RecyclerView.Adapter<AlbumSongsAdapter.ItemHolder> {

    private final Activity activity;
    private final long albumId;
    private List<Song> songs;
    private long[] songIds;
    private boolean sortedByTitle;
    private final int titleColor;
    private final int playingColor;

    public AlbumSongsAdapter(Activity activity, List<Song> songs, long albumId) {
        this.activity = activity;
        this.albumId = albumId;
        String themeKey = ThemeUtils2.getATEKey(activity);
        titleColor = e.i(activity, themeKey);
        playingColor = MusicUtils.getPlayingColor(activity);
        setSongs(songs);
    }

    /** Takes the album's songs and shows them in the album song order saved in AppPreferences. */
    public void setSongs(List<Song> songs) {
        this.songs = inSavedOrder(songs);
        songIds = new long[this.songs.size()];
        for (int i = 0; i < songIds.length; i++) {
            songIds[i] = this.songs.get(i).songId;
        }
    }

    public long[] getSongIds() {
        return songIds;
    }

    /** By title the track numbers are not in sequence, so they are left out. */
    public void setSortedByTitle(boolean sortedByTitle) {
        this.sortedByTitle = sortedByTitle;
    }

    /** The media store orders the album's rows by the saved sort; songs it does not list keep their place at the end. */
    private List<Song> inSavedOrder(List<Song> given) {
        if (given == null || given.size() < 2) {
            return given == null ? new ArrayList<Song>() : new ArrayList<>(given);
        }
        Map<Long, Song> byId = new HashMap<>();
        for (Song song : given) {
            byId.put(song.songId, song);
        }
        List<Song> ordered = new ArrayList<>();
        String sort = AppPreferences.getInstance(activity).getAlbumSongSortOrder();
        Cursor c = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{String.valueOf(albumId)}, sort);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    Song song = byId.remove(c.getLong(0));
                    if (song != null) ordered.add(song);
                }
            } finally {
                c.close();
            }
        }
        for (Song song : given) {
            if (byId.containsKey(song.songId)) ordered.add(song);
        }
        return ordered;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_song, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = songs.get(position);
        holder.track.setVisibility(sortedByTitle ? View.GONE : View.VISIBLE);
        holder.track.setText(song.track > 0 ? String.valueOf(song.track % 1000) : "-");
        holder.title.setText(song.title);
        holder.title.setTextColor(PlaybackBroadcastHandler.currentSongId == song.songId ? playingColor : titleColor);
        holder.details.setText(song.artist + " - " + MusicUtils.formatDuration(activity, song.duration / 1000));
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView track;
        final TextView title;
        final TextView details;

        ItemHolder(View view) {
            super(view);
            track = (TextView) view.findViewById(R.id.song_track);
            title = (TextView) view.findViewById(R.id.song_title);
            details = (TextView) view.findViewById(R.id.song_details);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0) {
                MusicPlayer.playAll(activity, songIds, position, albumId, MusicUtils.IdType.Album, false);
            }
        }
    }
}

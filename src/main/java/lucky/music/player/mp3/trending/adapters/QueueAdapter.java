/*
 * Keeps its own copy of the queue, so drag edits through removeSongAt and addSongAt change only
 * the adapter's list, and the caller sends the notifications. The playing row is found by
 * comparing song ids with PlaybackBroadcastHandler.currentSongId at bind time, so the highlight
 * moves only when rows are rebound. A tap passes the row's position to MusicPlayer on a background
 * task. The package-private constructor lets SongListAdapter build a non-editable variant.
 */
package lucky.music.player.mp3.trending.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/**
 * The play queue's rows, in queue order: a tap plays that entry and R.id.reorder is the drag
 * handle. The playing song is drawn in the accent colour.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ItemHolder> {
    private final Activity activity;
    /**
     * Fixed when the adapter is built: false hides the drag handle and draws white text.
     */
    private final boolean editable;
    private List<Song> songs;

    public QueueAdapter(Activity activity, List<Song> songs) {
        this(activity, songs, true);
    }

    QueueAdapter(Activity activity, List<Song> songs, boolean editable) {
        this.activity = activity;
        // Copied so that later edits never reach the caller's list, and so the caller may pass an
        // unmodifiable one.
        this.songs = new ArrayList<>(songs);
        this.editable = editable;
    }

    public List<Song> getSongs() {
        return songs;
    }

    /** Takes the new list; the caller dispatches the diff. */
    public void updateData(List<Song> songs) {
        // Copied for the same reason as in the constructor; no notification is sent here.
        this.songs = new ArrayList<>(songs);
    }

    public Song getSongAt(int position) {
        return songs.get(position);
    }

    /**
     * Indexes are adapter positions; the list shifts, and the caller must notify.
     */
    public void removeSongAt(int position) {
        songs.remove(position);
    }

    public void addSongAt(int position, Song song) {
        songs.add(position, song);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queue_song, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Song song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        // Matched by id, so a song queued twice highlights both of its rows.
        boolean playing = song.songId == PlaybackBroadcastHandler.currentSongId;
        holder.title.setTextColor(playing ? MusicUtils.getAccentColor(activity) : holder.titleColor);
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView artist;
        final View reorder;
        final int titleColor;

        ItemHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.queue_song_title);
            artist = (TextView) view.findViewById(R.id.queue_song_artist);
            reorder = view.findViewById(R.id.reorder);
            if (!editable) {
                // The now playing screens draw the list over dark art, without handle
                title.setTextColor(Color.WHITE);
                artist.setTextColor(Color.WHITE);
                reorder.setVisibility(View.GONE);
            }
            // Read after the white override, so in the non-editable variant a row goes back to
            // white, not the layout's colour, when its song stops playing.
            titleColor = title.getCurrentTextColor();
            view.setOnClickListener(v -> {
                // The position is read on the main thread when the tap happens; the background
                // task gets this fixed number instead of reading the holder later, when the row
                // may have moved.
                final int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // setQueuePosition runs through BackgroundExecutor instead of on the main thread.
                BackgroundExecutor.execute(() -> MusicPlayer.setQueuePosition(position));
            });
        }
    }
}

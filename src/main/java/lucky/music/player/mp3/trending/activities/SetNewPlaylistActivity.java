package lucky.music.player.mp3.trending.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.adapters.SongSelectionAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.fragments.PlaylistDetailFragment;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;
import lucky.music.player.mp3.trending.loaders.PlaylistSongs;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.models.SongSelection;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/**
 * The song picker of a playlist: lists the library songs not yet in it (songIds), and "Add"
 * appends the checked ones after its last member. The result is RESULT_OK; the playlist screens
 * are told through their update broadcasts.
 */
public class SetNewPlaylistActivity extends BaseThemedActivity
        implements SongSelectionAdapter.OnSelectionChangedListener {
    public static final int REQUEST_ADD_SONGS = 120;

    private long playlistId;
    private final List<SongSelection> selections = new ArrayList<>();
    private SongSelectionAdapter adapter;
    private TextView countView;
    private Button doneButton;
    private Disposable loading;

    public static void start(Activity activity, long playlistId, String playlistName, long[] songIds) {
        Intent intent = new Intent(activity, SetNewPlaylistActivity.class);
        intent.putExtra("playlist_id", playlistId);
        intent.putExtra("playlist_name", playlistName);
        intent.putExtra("song_ids", songIds);
        activity.startActivityForResult(intent, REQUEST_ADD_SONGS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_new_playlist);
        playlistId = getIntent().getLongExtra("playlist_id", -1);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("playlist_name"));
        countView = (TextView) findViewById(R.id.tv_count);
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(v -> addSelected());
        onSelectionChanged(0);

        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerview);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SongSelectionAdapter(this, selections, this);
        list.setAdapter(adapter);

        final long[] present = getIntent().getLongArrayExtra("song_ids");
        loading = SongRepository.getInstance().getSongs()
                .map(songs -> {
                    Set<Long> skip = new HashSet<>();
                    if (present != null) for (long id : present) skip.add(id);
                    List<SongSelection> result = new ArrayList<>();
                    for (Song song : songs) {
                        if (!skip.contains(song.songId)) result.add(new SongSelection(song, false));
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    selections.clear();
                    selections.addAll(result);
                    adapter.notifyDataSetChanged();
                }, error -> error.printStackTrace());
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        countView.setText(getString(R.string.playlists_selected, selectedCount));
        doneButton.setEnabled(selectedCount > 0);
    }

    private void addSelected() {
        // Members already stored keep their places; the picked songs follow in list order.
        Set<Long> present = new HashSet<>();
        for (Song song : PlaylistSongs.getSongsInPlaylist(this, playlistId)) present.add(song.songId);
        int order = present.size();
        List<ContentValues> rows = new ArrayList<>();
        for (SongSelection selection : selections) {
            if (!selection.selected || !present.add(selection.songId)) continue;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, selection.songId);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order++);
            rows.add(values);
        }
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        int added = rows.isEmpty() ? 0 : getContentResolver().bulkInsert(members, rows.toArray(new ContentValues[0]));
        MusicUtils.notifySongsAdded(this, added);
        PlaylistFragment.sendPlaylistUpdate(this, playlistId);
        PlaylistDetailFragment.sendUpdateBroadcast(this);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loading != null) loading.dispose();
        super.onDestroy();
    }
}

/*
 * Lists the songs in one directory, given as directory_id, through SongListAdapter3. Loading runs
 * in LoadSongsTask on MusicUtils.executor: the worker fetches the songs from SongRepository,
 * builds a SongDiffCallback from them and the adapter's current songs, and pairs the songs with
 * the result of android.support.v7.e.b_2.a. On the main thread the songs go into the adapter and
 * the paired result is applied with it. loadTask holds the running task: each start cancels the
 * previous one, and a finishing task clears the field only if it is still current. Play-state
 * changes redraw all rows; f() clears subscriptions, detaches the adapter, leaves BaseActivity's
 * refreshables and cancels the task.
 */
package lucky.music.player.mp3.trending.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.e.i;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.SongListAdapter3;
import lucky.music.player.mp3.trending.diff.SongDiffCallback;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class SongsFragment extends Fragment implements Refreshable {

    /**
     * Stays -1 until the argument is read; LoadSongsTask passes it to SongRepository.
     */
    long directoryId = -1;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SongListAdapter3 songAdapter;
    private AsyncTask loadTask = null;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static SongsFragment newInstance(long directoryId) {
        SongsFragment fragment = new SongsFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("directory_id", directoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (getArguments() != null) {
            directoryId = getArguments().getLong("directory_id");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);

        setupList();

        ((BaseActivity) getActivity()).addRefreshable(this);

        // distinctUntilChanged skips repeated equal states, and each new state redraws every row.
        disposables.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(state -> {
            songAdapter.notifyItemRangeChanged(0, songAdapter.getItemCount());
        }, throwable -> {
            throwable.printStackTrace();
        }));

        return rootView;
    }

    @Override
    public void f() {
        super.f();
        disposables.clear();
        recyclerView.setAdapter(null);
        ((BaseActivity) getActivity()).removeRefreshable(this);
        MusicUtils.cancelTask(loadTask);
        loadTask = null;
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        songAdapter = new SongListAdapter3(getActivity(), new ArrayList<>(), false, false, false);
        recyclerView.setAdapter(songAdapter);
        // The previous task is cancelled before a new one is stored, so only one load is tracked
        // at a time.
        MusicUtils.cancelTask(loadTask);
        loadTask = new LoadSongsTask().executeOnExecutor(MusicUtils.executor);
    }

    @Override
    public void reloadSongs() {
        MusicUtils.cancelTask(loadTask);
        loadTask = new LoadSongsTask().executeOnExecutor(MusicUtils.executor);
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    class LoadSongsTask extends AsyncTask<Void, Void, i<List<Song>, android.support.v7.e.b_2.b_3>> {

        @Override
        protected i<List<Song>, android.support.v7.e.b_2.b_3> doInBackground(Void... voids) {
            // A detached fragment yields null, which showSongs skips.
            if (!SongsFragment.this.isAdded()) return null;
            ArrayList<Song> songs = SongRepository.getSongsInDirectory(getActivity(), directoryId);
            return i.a(songs, android.support.v7.e.b_2.a(new SongDiffCallback(songs, songAdapter.getSongs())));
        }

        @Override
        protected void onPostExecute(i<List<Song>, android.support.v7.e.b_2.b_3> pair) {
            showSongs(pair);
        }

        protected void showSongs(i<List<Song>, android.support.v7.e.b_2.b_3> pair) {
            // Cancelled tasks do not reach onPostExecute, so only completed loads get here.
            if (SongsFragment.this.isAdded() && pair != null) {
                songAdapter.setSongs(pair.a);
                pair.b.a(songAdapter);
            }
            // Only the current task clears loadTask, so an older task finishing after reloadSongs
            // started a newer one leaves the newer reference in place.
            if (loadTask == this)
                loadTask = null;
        }
    }

    @Override
    public void onHostDestroy() {

    }

}

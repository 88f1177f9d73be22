/*
 * Lists the songs of one genre, given as genre_id, in a RecyclerView backed by SongListAdapter2.
 * Member rows come from the MediaStore genre-members URI and are zipped with SongLibrary's full
 * song list, keeping only genre songs whose songId also appears in the library. Results arrive on
 * the main thread, replace the adapter's songs and keep the first visible row in place. A
 * subscription to playStateRelay redraws all rows on each distinct play state. Both subscriptions
 * sit in disposables, which f() clears before detaching the adapter and leaving BaseActivity's
 * refreshables.
 */
package lucky.music.player.mp3.trending.fragments;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.SongListAdapter2;
import lucky.music.player.mp3.trending.data.MediaStoreQuery;
import lucky.music.player.mp3.trending.data.SongLibrary;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

public class GenreSongsFragment extends Fragment implements Refreshable {

    /**
     * Stays -1 until the argument is read; view creation uses it for the adapter and the query
     * URI.
     */
    int genreId = -1;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    SongListAdapter2 adapter;
    private AsyncTask loadTask = null;
    private int scrollPosition;
    private CompositeDisposable disposables = new CompositeDisposable();

    public static GenreSongsFragment newInstance(int genreId) {
        GenreSongsFragment fragment = new GenreSongsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("genre_id", genreId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (getArguments() != null) {
            genreId = getArguments().getInt("genre_id");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_artist_music, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_songs);

        setupList();

        ((BaseActivity) getActivity()).addRefreshable(this);

        // distinctUntilChanged skips repeated equal states, and each new state redraws every row
        // rather than only the changed song.
        disposables.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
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
    }

    private void setupList() {
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new SongListAdapter2(getActivity(), new ArrayList<>(), genreId);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The adapter starts empty; loadSongs fills it when the query completes.
        loadSongs();
    }

    private void loadSongs() {
        Query q = Song.getQuery();
        q.uri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);

        Observable<List<Song>> genreSongs = MediaStoreQuery.load(getActivity(), Song::new, q);
        // Keep only the genre's songs that are also in the library
        Observable<List<Song>> genreSongsIterator = Observable.zip(
                SongLibrary.getInstance().loadAllSongs(),
                genreSongs,
                (allSongs, gSongs) -> {
                    return Stream.of(gSongs)
                            .filter(song -> {
                                return Stream.of(allSongs)
                                        .anyMatch(songFromAll -> songFromAll.songId == song.songId);
                            })
                            .toList();
                });

        disposables.add(genreSongsIterator
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    // Results arriving after the fragment is detached are dropped.
                    if (isAdded()) {
                        adapter.setSongs(songs);
                        // The first visible row is read before the full redraw and scrolled back
                        // to afterwards.
                        scrollPosition = layoutManager.findFirstVisibleItemPosition();
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(scrollPosition);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    /**
     * The Refreshable callbacks do nothing here; the list loads once per view creation.
     */
    @Override
    public void reloadSongs() {

    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }
}

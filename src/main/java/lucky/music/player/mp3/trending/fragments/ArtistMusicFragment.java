/*
 * Lists the songs of the artist given by the artist_id argument. The view method attaches an empty
 * ArtistSongsAdapter and starts a SongRepository query filtered by artistId on an io thread. It
 * also registers with the hosting BaseActivity as a Refreshable and redraws every row on each
 * distinct play-state change. Every subscription goes into one CompositeDisposable; f() clears it,
 * detaches the adapter and unregisters.
 */
package lucky.music.player.mp3.trending.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.ArtistSongsAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ArtistMusicFragment extends Fragment implements Refreshable {

    private RecyclerView recyclerView;
    ArtistSongsAdapter adapter;

    
    private LinearLayoutManager layoutManager;
    private int lastVisiblePosition;
    
    /**
     * Stays -1 only when getArguments() is null. A bundle without "artist_id" makes getLong return 0.
     */
    long artistId = -1;

    /**
     * Holds the song query and the play-state subscription, so the one clear() in f() stops both.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();


    public static ArtistMusicFragment newInstance(long artistId) {
        ArtistMusicFragment fragment = new ArtistMusicFragment();
        Bundle b = new Bundle();
        b.putLong("artist_id", artistId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (getArguments() != null) {
            artistId = getArguments().getLong("artist_id");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_artist_music, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_songs);
        setupRecycler();
        ((BaseActivity)getActivity()).addRefreshable(this);
        subscriptions.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
            // distinctUntilChanged skips repeated equal states, and every row is rebound because
            // the item carries no row position.
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }, throwable -> {
            throwable.printStackTrace();
        }));
        return view;
    }

    @Override
    public void f() {
        super.f();
        subscriptions.clear();
        recyclerView.setAdapter(null);
        ((BaseActivity)getActivity()).removeRefreshable(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Attached empty so the list is visible immediately; loadSongs then replaces its contents.
        adapter = new ArtistSongsAdapter(getActivity(), new ArrayList<>(), artistId);
        recyclerView.setAdapter(adapter);

        loadSongs();
    }

    private void loadSongs() {

        // Songs are passed on in repository order; no extra sort is applied here.
        subscriptions.add(
                SongRepository.getInstance().getSongs(song -> song.artistId == artistId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(audioDataList -> {
                    if (isAdded()) {
                        adapter.setSongs(audioDataList);

                        // The first visible row is saved before the data change and restored after
                        // it, so a refresh keeps the scroll position.
                        lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                        adapter.notifyDataSetChanged();

                        recyclerView.scrollToPosition(lastVisiblePosition);

                    }
                }, throwable -> {
                    throwable.printStackTrace();
                }));

    }
}

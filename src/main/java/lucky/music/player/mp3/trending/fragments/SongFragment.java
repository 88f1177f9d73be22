/*
 * Lists all songs in a linear RecyclerView fed by the repository's song stream. Each emitted list
 * has its index rebuilt and a diff computed on a single-thread scheduler, then the main thread
 * swaps the adapter data. While the view exists, the fragment listens for the local on_stop_action
 * broadcast and for two PlaybackBroadcastHandler relays, rebinding rows when the play state or the
 * home banner position changes. f() undoes all of this: it clears subscriptions, disposes the
 * load, detaches the adapter, unregisters the receiver and cancels loadTask.
 */
package lucky.music.player.mp3.trending.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.e.i;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.e;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.AdPosition;
import lucky.music.player.mp3.trending.adapters.SongListAdapter3;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.diff.SongDiffCallback;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.utils.WrapLinearLayoutManager;
import lucky.music.player.mp3.trending.widgets.indexScroller.IndexHelper;

public class SongFragment extends BaseFragment {

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private SongListAdapter3 adapter = null;
    private AppPreferences prefs;
    /**
     * A field created before any view exists, hence the null check on adapter. It is registered
     * when the view is built and unregistered in f().
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("on_stop_action".equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.dismissPopup();
                }
            }
        }
    };
    private AsyncTask loadTask = null;
    /**
     * Kept apart from compositeDisposable so loadSongs can dispose a previous load before starting
     * a new one.
     */
    private Disposable listDisposable;
    private ProgressBar progressBar;

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        prefs = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        com.afollestad.appthemeengine.c.b_2.a(progressBar, e.e(getActivity(), ThemeUtils2.getThemeKey(getActivity())), false);
        layoutManager = new WrapLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SongListAdapter3(getActivity(), new ArrayList<>(), false, false);
        adapter.setAnalyticsEnabled(true);
        // Runs before setAdapter, so the index flag is already set when rows first bind.
        updateSortOrder();
        recyclerView.setAdapter(adapter);
        // With no item animator, the full-range change notifications from the play-state relay
        // rebind rows without change animations.
        recyclerView.setItemAnimator(null);

        loadSongs();

        IntentFilter filter = new IntentFilter("on_stop_action");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stopReceiver, filter);

        // distinctUntilChanged drops repeated equal states, so only a changed state rebinds every
        // row from 0 to getItemCount().
        compositeDisposable.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playState -> {
                    Log.d("SongFragment",
                            String.valueOf(playState.a) + " " + String.valueOf(playState.b));
                    adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                }, throwable -> throwable.printStackTrace()));

        // Rebinds row 0 only when the relay reports HOME_BANNER and
        // PlaybackBroadcastHandler.currentIndex is 0; any other position or index is ignored.
        compositeDisposable.add(PlaybackBroadcastHandler.playerStateRelay.observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    if (position == AdPosition.HOME_BANNER &&
                            PlaybackBroadcastHandler.currentIndex == 0) {
                        adapter.notifyItemChanged(0);
                    }
                }, throwable -> throwable.printStackTrace())
        );
        return root;
    }

    @Override
    public void f() {
        super.f();
        compositeDisposable.clear();
        // A song load still running would otherwise reach the adapter of the destroyed view.
        if (listDisposable != null) listDisposable.dispose();
        recyclerView.setAdapter(null);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stopReceiver);
        MusicUtils.cancelTask(loadTask);
        loadTask = null;

    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (this.getUserVisibleHint()) {
            Analytics.logPageView(getActivity(),"Songs页面");
        }

    }

    /**
     * The index shows only for the title_key sort order. Unlike the album grid, this is checked
     * once when the view is created, not for each emitted list.
     */
    private void updateSortOrder() {
        final String sortOrder = prefs.getSongSortOrder();
        if (sortOrder.equals("title_key")) {
            adapter.setShowIndex(true);
        } else {
            adapter.setShowIndex(false);
        }
    }

    /**
     * A previous load that is still running is disposed first, so two subscriptions never feed the
     * same adapter. The diff against adapter.getSongs() is computed off the main thread before
     * setSongs replaces the list. The subscriber then calls dataset.b.a(adapter) right after
     * setSongs.
     */
    private void loadSongs() {
        if (listDisposable != null && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }

        listDisposable = SongRepository.getInstance().getSongs()
                .flatMapSingle(songList -> {
                    IndexHelper.buildIndex(songList);
                    android.support.v7.e.b_2.b_3 diff = android.support.v7.e.b_2.a(
                            new SongDiffCallback(songList, adapter.getSongs()));
                    return Single.fromCallable(() -> {
                        return i.a(songList, diff);
                    });
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataset -> {
                    // Drops a result that arrives after detach, since the adapter and progressBar
                    // belong to that view.
                    if (!isAdded()) return;
                    adapter.setSongs(dataset.a);
                    dataset.b.a(adapter);
                    progressBar.setVisibility(View.GONE);
                }, throwable -> throwable.printStackTrace());
    }

}

/*
 * Shows the album library in a two-column staggered grid fed by the repository's album stream.
 * a(LayoutInflater, ViewGroup, Bundle) sets up the RecyclerView, an empty AlbumAdapter and a
 * uniform spacing decoration. It then subscribes to album updates and to the player-state relay,
 * and both subscriptions share one CompositeDisposable that f() clears. Each emitted list has its
 * index rebuilt and a diff computed on a single-thread scheduler. The main thread then swaps the
 * adapter data, refreshes the index flag from preferences and hides the progress bar. Visibility
 * and resume callbacks ask AlbumBannerAdManager to preload and log page views.
 */
package lucky.music.player.mp3.trending.fragments;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.e.i;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.afollestad.appthemeengine.e;

import java.util.ArrayList;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.AdPosition;
import lucky.music.player.mp3.trending.ads.AlbumBannerAdManager;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.AlbumAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.diff.ItemDiffCallback;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.widgets.indexScroller.IndexHelper;

/**
 * Album grid. It registers with BaseActivity as a Refreshable on view creation and unregisters in
 * f(), so getActivity() must be a BaseActivity.
 */
public class AlbumFragment extends BaseFragment implements Refreshable {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private RecyclerView.ItemDecoration itemDecoration = null;
    private StaggeredGridLayoutManager layoutManager;

    private AppPreferences prefs;
    /**
     * Created once per fragment instance, so f() uses clear(), not dispose(), which leaves it
     * usable if the view is created again.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ProgressBar progressBar;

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
        setupLayoutManager();

        // Starts empty, so the first diff computed in loadAlbums compares the first emitted list
        // against no albums.
        adapter = new AlbumAdapter(getActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        setupItemDecoration();


        // Must come after setAdapter, because the diff step reads adapter.getAlbums() and the
        // subscriber writes back into the same adapter.
        loadAlbums();


        ((BaseActivity) getActivity()).addRefreshable(this);

        // On ALBUM_BANNER with at least 4 items, one row is rebound: position 2 for an even item
        // count and position 3 for an odd one. For example, 10 items refresh position 2 and 7
        // items refresh position 3. With 3 or fewer items nothing is refreshed.
        compositeDisposable.add(PlaybackBroadcastHandler.playerStateRelay.observeOn(AndroidSchedulers.mainThread())
                .subscribe(position -> {
                    if (position == AdPosition.ALBUM_BANNER && adapter.getItemCount() >= 4) {
                        adapter.notifyItemChanged(adapter.getItemCount() % 2 == 0 ? 2 : 3);
                    }
                }, throwable -> throwable.printStackTrace())
        );

        return root;
    }

    private void setupLayoutManager() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupItemDecoration() {
        // Read as a pixel size from resources, so the gap follows the screen density.
        int spacing = getActivity().getResources().getDimensionPixelSize(R.dimen
                .spacing_card_album_grid);
        itemDecoration = new SpacingDecoration(spacing);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * The index shows only when albums are sorted by album_key and the grid preference is off; any
     * other sort order, or the grid enabled, hides it. It runs on every emitted list, so a changed
     * preference applies from the next emission.
     */
    private void updateGridState() {

        final String sortOrder = prefs.getAlbumSortOrder();
        if (sortOrder.equals("album_key") && !prefs.isAlbumGridEnabled()) {
            adapter.setShowIndex(true);
        } else {
            adapter.setShowIndex(false);
        }


    }

    /**
     * Runs buildIndex and the diff against the adapter's current albums on the single-thread
     * scheduler, before the adapter changes. Only the main-thread subscriber touches the adapter:
     * setAlbums first, then updateGridState, then dataset.b.a(adapter).
     */
    private void loadAlbums() {
        compositeDisposable.add(SongRepository.getInstance().getAlbums()
                .flatMapSingle(albumList -> {
                    IndexHelper.buildIndex(albumList);
                    android.support.v7.e.b_2.b_3 diff = android.support.v7.e.b_2.a(
                            new ItemDiffCallback(albumList, adapter.getAlbums()));
                    return Single.fromCallable(() -> {
                        return i.a(albumList, diff);
                    });
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataset -> {
                    // Drops a result that arrives after the fragment is detached, since the
                    // adapter and progress bar belong to its view.
                    if (!isAdded()) return;
                    adapter.setAlbums(dataset.a);
                    updateGridState();
                    dataset.b.a(adapter);
                    // Hidden only once a list has been applied; the error path just prints the
                    // stack trace.
                    progressBar.setVisibility(View.GONE);
                }, throwable -> {
                    throwable.printStackTrace();
                }));


    }


    @Override
    public void f() {
        super.f();
        // Detaching the adapter and clearing subscriptions stop later album lists and relay events
        // from updating this view's adapter.
        recyclerView.setAdapter(null);
        compositeDisposable.clear();


        ((BaseActivity) getActivity()).removeRefreshable(this);
    }


    @Override
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        setHasOptionsMenu(false);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        // Reads the stored hint after super has set it. Each time the hint is true it preloads
        // through the ad manager, logs a page view and writes a log line.
        if (this.getUserVisibleHint()) {
            AlbumBannerAdManager.getInstance().preloadNext(getActivity());
            AlbumBannerAdManager.getInstance().preload(getActivity());
            Analytics.logPageView(getActivity(),"Albums页面");
            Log.e("AlbumFragment", "UserVisibleHint");
        }

    }

    @Override
    public void d() {
        super.d();
        Log.e("AlbumFragment", "onStart isVisible:" + this.getUserVisibleHint());
    }

    @Override
    public void w() {
        super.w();
        AlbumBannerAdManager.getInstance().preloadNext(getActivity());
        Log.e("AlbumFragment", "onResume isVisible:" + this.getUserVisibleHint());


    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Gives every side of every item the same inset regardless of column. With spacing 8
            // px, two neighbouring cards sit 16 px apart and the outer cards 8 px from the list
            // edge.
            outRect.left = spacing;
            outRect.top = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }

    }

}

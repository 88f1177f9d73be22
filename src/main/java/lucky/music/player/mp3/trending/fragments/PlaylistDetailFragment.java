/*
 * Shows the songs of one playlist, either a stored playlist read by id or one of three automatic
 * lists (last added, recently played, top tracks), chosen by the action string passed in the
 * arguments. The action selects a Runnable from navigationActions, and that Runnable restarts one
 * AsyncTask, which loads and filters songs in the background and passes them to onSongsLoaded.
 * onSongsLoaded fills the adapter and starts CoverArtTask, which loads the first cover through
 * Glide, blurs it into the header art and also shows it unblurred. Reloads come from a local
 * broadcast, the activity's refresh callback and a result with request code 120. Stored playlists
 * with a non-negative id also get drag-to-reorder, which is written back to the media store and
 * the play queue.
 */
package lucky.music.player.mp3.trending.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.e.b_2.b_3;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.SongListAdapter3;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.loaders.LastAddedSongs;
import lucky.music.player.mp3.trending.loaders.PlaylistSongs;
import lucky.music.player.mp3.trending.loaders.SongSourceQueries;
import lucky.music.player.mp3.trending.loaders.SortedSongs;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.BlurUtils;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.widgets.ReorderTouchHandler;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Registers itself with the hosting BaseActivity as a Refreshable while its view exists, so
 * onRefresh re-runs the loader for the current action.
 */
public class PlaylistDetailFragment extends ColoredToolbarFragment implements Refreshable {
    ImageView playlistArt;
    ImageView playlistSmallArt;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    /**
     * Stays -1 when no arguments are given, and drag-to-reorder is only set up for values of 0 or
     * more.
     */
    long playlistId = -1;
    /**
     * Key into navigationActions; an action with no entry means no songs are ever loaded.
     */
    String playlistAction = null;
    String playlistName = null;
    // Song loaders keyed by playlist action
    HashMap<String, Runnable> navigationActions = new HashMap<>();
    /**
     * Cancels the previous last-added task through MusicUtils.cancelTask and stores the new one,
     * so the field points at the latest run; the empty string argument is ignored by the task.
     */
    Runnable lastAddedLoader = new Runnable() {

        @Override
        public void run() {
            MusicUtils.cancelTask(lastAddedTask);

            lastAddedTask = new LastAddedTask().executeOnExecutor(MusicUtils.TASK_EXECUTOR, "");
        }
    };
    /**
     * Same restart pattern as lastAddedLoader, for the recently played list.
     */
    Runnable recentLoader = new Runnable() {

        @Override
        public void run() {
            MusicUtils.cancelTask(recentTask);

            recentTask = new RecentTracksTask().executeOnExecutor(MusicUtils.TASK_EXECUTOR, "");
        }
    };
    /**
     * Same restart pattern, for the top tracks list.
     */
    Runnable topTracksLoader = new Runnable() {

        @Override
        public void run() {
            MusicUtils.cancelTask(topTracksTask);

            topTracksTask = new TopTracksTask().executeOnExecutor(MusicUtils.TASK_EXECUTOR, "");
        }
    };
    /**
     * Same restart pattern, for the stored playlist identified by playlistId.
     */
    Runnable playlistLoader = new Runnable() {

        @Override
        public void run() {
            MusicUtils.cancelTask(playlistTask);

            playlistTask = new PlaylistSongsTask().executeOnExecutor(MusicUtils.TASK_EXECUTOR, "");
        }
    };
    /**
     * Registered in a(View, Bundle) and unregistered in f(), so only a fragment with a live view
     * reloads when sendUpdateBroadcast fires.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "action_update_playlist_detail_action":
                    reloadSongs();
                    break;
            }
        }

    };
    private RecyclerView songsRecyclerView;
    private SongListAdapter3 songAdapter;
    /**
     * Holds the Rx work started here (play-state updates, favourite lookup, blur, reorder writes);
     * f() clears it so pending results are dropped once the view is gone.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Each task field holds the latest task of its kind; a finished task nulls its field only if
     * the field still refers to that same task.
     */
    private AsyncTask artTask = null;
    private AsyncTask loadTask = null;
    private AsyncTask lastAddedTask = null;
    private AsyncTask recentTask = null;
    private AsyncTask topTracksTask = null;
    private AsyncTask playlistTask = null;

    /**
     * The song-added count is read once in a(View, Bundle) and then reset to -1; the transition
     * name is stored only when hasTransition is true.
     */
    public static PlaylistDetailFragment newInstance(String playlistAction, long playlistId, String playlistName, boolean hasTransition, String transitionName, int songAdded) {
        PlaylistDetailFragment frag = new PlaylistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("playlist_id", playlistId);
        args.putString("playlist_action", playlistAction);
        args.putString("playlist_name", playlistName);
        args.putInt("playlist_song_added_count", songAdded);
        args.putBoolean("transition", hasTransition);
        if (hasTransition) {
            args.putString("transition_name", transitionName);
        }
        frag.setArguments(args);
        return frag;
    }

    /**
     * Uses LocalBroadcastManager, so the update reaches only receivers in this app process; every
     * attached instance reloads its songs.
     */
    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent("action_update_playlist_detail_action");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        navigationActions.put("navigate_playlist_lastadded", lastAddedLoader);
        navigationActions.put("navigate_playlist_recent", recentLoader);
        navigationActions.put("navigate_playlist_toptracks", topTracksLoader);
        navigationActions.put("navigate_playlist", playlistLoader);

        // With no arguments the fields keep their defaults (-1 and null), and no loader is found
        // later.
        if (getArguments() != null) {
            playlistId = getArguments().getLong("playlist_id");
            playlistAction = getArguments().getString("playlist_action");
            playlistName = getArguments().getString("playlist_name");
        }
    }

    @TargetApi(21)
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail, container, false);

        playlistArt = (ImageView) view.findViewById(R.id.playlist_art);

        playlistSmallArt = (ImageView) view.findViewById(R.id.playlist_small_art);

        collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);

        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);

        songsRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_songs);
        songsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Applies the shared-element name only when newInstance was called with hasTransition
        // true, which is the only case where it was stored.
        if (getArguments().getBoolean("transition")) {
            playlistArt.setTransitionName(getArguments().getString("transition_name"));
        }

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        setupToolbar();

        // Must run after songsRecyclerView and collapsingToolbar are assigned, because it sets the
        // adapter and the title.
        setupSongList();

        ((BaseActivity) getActivity()).addRefreshable(this);

        // distinctUntilChanged drops repeats of the same state, so each real change rebinds every
        // row once on the main thread; errors are only printed.
        subscriptions.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    songAdapter.notifyItemRangeChanged(0, songAdapter.getItemCount());
                }, error -> {
                    error.printStackTrace();
                }));

        return view;
    }

    @Override
    public void d() {
        super.d();

        if ("navigate_playlist_lastadded".equals(playlistAction)) {
            Analytics.logPageView(getActivity(), "Last added详情页面");
        } else if ("navigate_playlist_recent".equals(playlistAction)) {
            Analytics.logPageView(getActivity(), "Recently played详情页面");
        } else if ("navigate_playlist_toptracks".equals(playlistAction)) {
            Analytics.logPageView(getActivity(), "Top trackers详情页面");
        } else {
            subscriptions.add(Single.fromCallable(() -> {
                return FavouriteManager.getFavouritePlaylistId(getActivity());
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(fid -> {
                        if (this.playlistId == fid) {
                            Analytics.logPageView(getActivity(), "My favourite详情页面");
                        } else {
                            Analytics.logPageView(getActivity(), "Other playlist详情页面");
                        }
                    }, error -> error.printStackTrace()));
        }

    }

    @Override
    public void f() {

        super.f();
        // clear() rather than dispose() keeps the container usable, so a later view creation can
        // add new subscriptions to it.
        subscriptions.clear();
        songsRecyclerView.setAdapter(null);

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        ((BaseActivity) getActivity()).removeRefreshable(this);

        MusicUtils.cancelTask(artTask);
        MusicUtils.cancelTask(loadTask);
        MusicUtils.cancelTask(lastAddedTask);
        MusicUtils.cancelTask(recentTask);
        MusicUtils.cancelTask(topTracksTask);
        MusicUtils.cancelTask(playlistTask);

        // The fields are nulled after cancelling so later identity checks in the tasks (artTask ==
        // this and so on) no longer match.
        artTask = null;
        loadTask = null;
        lastAddedTask = null;
        recentTask = null;
        topTracksTask = null;
        playlistTask = null;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        IntentFilter filter = new IntentFilter("action_update_playlist_detail_action");

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, filter);

        int songAdded = getArguments().getInt("playlist_song_added_count", -1);

        // Example: newInstance(..., 3) shows the notice for 3 songs once; writing -1 back means a
        // recreated view does not show it again.
        if (songAdded >= 0) {
            MusicUtils.notifySongsAdded(getActivity(), songAdded);
            getArguments().putInt("playlist_song_added_count", -1);
        }
    }

    /**
     * Ignores results that arrive after detaching or before the adapter exists; the loaded list
     * replaces the adapter's songs completely.
     */
    private void onSongsLoaded(Pair<List<Song>, b_3> loadedSongs) {
        if (isAdded() && loadedSongs != null && songAdapter != null) {
            songAdapter.setSongs(loadedSongs.first);
            songAdapter.notifyDataSetChanged();

            // With an empty list no art task starts, and the header keeps the art it already
            // shows.
            if (songAdapter.getItemCount() > 0) {
                // Cancels any earlier art task, so only one cover lookup is in flight.
                MusicUtils.cancelTask(artTask);
                artTask = new CoverArtTask().executeOnExecutor(MusicUtils.TASK_EXECUTOR);
            }
        }
    }

    private void setupToolbar() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.c(false);
        actionBar.b(true);
    }

    private void setupSongList() {
        // Starts with an empty list; songs arrive later through onSongsLoaded.
        songAdapter = new SongListAdapter3(getActivity(), new ArrayList<Song>(), true, false, true);
        songAdapter.setPlaylistId(playlistId);
        songAdapter.setPlaylistName(playlistName);
        songAdapter.setShowHeader(true);
        songsRecyclerView.setAdapter(songAdapter);

        // An unknown or null action finds no loader, so nothing is loaded and no reordering is set
        // up, but the title and default art are still applied.
        Runnable loader = navigationActions.get(playlistAction);
        if (loader != null) {
            loader.run();

            // Reordering needs a real playlist id, because the move is written to MediaStore
            // playlist members by this id.
            if (playlistId >= 0) {
                ReorderTouchHandler touchHandler = new ReorderTouchHandler();
                touchHandler.setDragHandleId(R.id.reorder);
                touchHandler.setOnItemMovedListener((from, to) -> {
                    // Adapter positions include the header row, so both ends go through
                    // toSongPosition; a negative result or an unchanged index ends the move with
                    // no change.
                    int fromPos = songAdapter.toSongPosition(from);
                    int toPos = songAdapter.toSongPosition(to);

                    if (fromPos < 0 || toPos < 0 || fromPos == toPos) {
                        return;
                    }
                    Log.d("playlist", "onItemMoved " + fromPos + " to " + toPos);
                    Song fromSong = songAdapter.getSong(fromPos);

                    // Remove then insert: moving from 1 to 3 in [A,B,C,D,E] gives [A,C,D,E], then
                    // [A,C,D,B,E], so B ends at index 3.
                    songAdapter.removeSong(fromPos);
                    songAdapter.insertSong(toPos, fromSong);
                    // Rebinds every row, not just the two moved, since all rows between them shift
                    // by one.
                    songAdapter.notifyItemRangeChanged(0, songAdapter.getItemCount());

                    // Persist the new order in the media store and the play queue off the main thread
                    subscriptions.add(BackgroundExecutor.execute(() -> {
                        // Uses the same song indices as the adapter change, so the stored order
                        // and the play queue match what is on screen.
                        MediaStore.Audio.Playlists.Members.moveItem(getActivity().getContentResolver(), playlistId, fromPos, toPos);
                        MusicPlayer.moveQueueItem(fromPos, toPos);
                    }));
                });

                // The handler is added as a decoration, a touch listener and a scroll listener;
                // dragging uses all three.
                songsRecyclerView.addItemDecoration(touchHandler);
                songsRecyclerView.addOnItemTouchListener(touchHandler);
                songsRecyclerView.addOnScrollListener(touchHandler.getScrollListener());
            }
        }

        // The title comes from the arguments, so it shows before any songs load.
        collapsingToolbar.setTitle(playlistName);

        setDefaultArt();
    }

    /**
     * Checks isAdded because it is also called from the Glide failure callback and the art task,
     * which can finish after the fragment is detached.
     */
    private void setDefaultArt() {
        if (isAdded()) {
            Drawable defaultArt = ContextCompat.a(getActivity(), MusicUtils.getDefaultArtRes(getActivity(), true));

            playlistArt.setImageDrawable(defaultArt);

            // Clears the small image so no cover from an earlier load stays next to the default
            // art.
            playlistSmallArt.setImageDrawable(null);
        }
    }


    @Override
    public void d(Bundle savedInstanceState) {

        super.d(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        inflater.inflate(R.menu.menu_playlist_detail, menu);
    }

    @Override
    public void a(Menu menu) {
        try {
            if (playlistAction.equals("navigate_playlist")) {
                MenuItem item = menu.findItem(R.id.action_delete_playlist);
                item.setVisible(true);

                item = menu.findItem(R.id.action_clear_auto_playlist);
                item.setVisible(false);

                if (playlistName.equals(getString(R.string.my_favourite))) {
                    item = menu.findItem(R.id.action_delete_playlist);
                    item.setTitle(getString(R.string.clear_playlist, playlistName));
                }

            } else {
                MenuItem item = menu.findItem(R.id.action_delete_playlist);
                item.setVisible(false);

                item = menu.findItem(R.id.action_clear_auto_playlist);
                item.setTitle(getString(R.string.clear_playlist, playlistName));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public boolean a(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete_playlist: {
                if (playlistName.equals(getString(R.string.my_favourite))) {
                    deletePlaylist();
                } else {
                    confirmDeletePlaylist();
                }

                return true;
            }
            case R.id.action_clear_auto_playlist: {
                clearAutoPlaylist();

                return true;
            }
            default:
                break;

        }
        return false;
    }

    @Override
    public void w() {
        super.w();

        toolbar.setBackgroundColor(Color.TRANSPARENT);

        if (scrimColor != -1 && getActivity() != null) {
            collapsingToolbar.setContentScrimColor(scrimColor);

            String themeName = ThemeUtils2.getThemeName(getActivity());

            ThemeUtils.applyWindowTheme(getActivity(), themeName, scrimColor);
        }
    }

    /**
     * Same lookup and run as onRefresh; an action with no loader does nothing.
     */
    public void reloadSongs() {
        Runnable loader = navigationActions.get(playlistAction);
        if (loader != null) {
            loader.run();
        }
    }

    @Override
    public void a(int requestCode, int resultCode, Intent data) {
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            reloadSongs();
        }
    }

    /**
     * Deletes through FavouriteManager, leaves this screen, then broadcasts a playlist update with
     * id -1L so the playlist list refreshes.
     */
    private void deletePlaylist() {
        FavouriteManager.deletePlaylist(getActivity(), playlistId);

        getFragmentManager().popBackStack();

        PlaylistFragment.sendPlaylistUpdate(getActivity(), -1L);
    }

    private void confirmDeletePlaylist() {
        // Of the two callbacks, the first deletes the playlist and the second only dismisses the
        // dialog; any exception while building or showing is printed and nothing is deleted.
        try {
            new MaterialDialog.Builder(getActivity())
                    .a(R.string.delete_playlist_title)
                    .b(getString(R.string.delete_playlist_message, playlistName))
                    .c(R.string.delete)
                    .d(R.string.dialog_cancel)
                    .a(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            deletePlaylist();
                        }
                    })
                    .b(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction action) {
                            dialog.dismiss();
                        }
                    })
                    .c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the history behind the current automatic list; a stored-playlist action matches no
     * case, so nothing is cleared and the screen still closes and broadcasts.
     */
    private void clearAutoPlaylist() {
        switch (playlistAction) {
            case "navigate_playlist_recent":
                MusicUtils.clearRecent(getActivity());
                break;
            case "navigate_playlist_lastadded":
                MusicUtils.clearLastAdded(getActivity());
                break;
            case "navigate_playlist_toptracks":
                MusicUtils.clearTopTracks(getActivity());
                break;
        }

        getFragmentManager().popBackStack();

        PlaylistFragment.sendPlaylistUpdate(getActivity(), -1L);
    }

    @Override
    public void onRefresh() {
        Runnable loader = navigationActions.get(playlistAction);
        if (loader != null) {
            loader.run();
        }
    }

    @Override
    public void onMediaStopped() {
    }

    @Override
    public void onMediaPlayed() {
    }

    @Override
    public void onPlaylistChanged() {
    }

    /**
     * Blurs on a computation thread and sets the result on the main thread; the subscription sits
     * in subscriptions, so clearing it in f() drops a late result.
     */
    private void applyBlurredArt(final Bitmap content) {
        subscriptions.add(Single.fromCallable(() -> {
            return BlurUtils.blur(content, getActivity(), 4, 20);
                    })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmapDrawable -> {
                        playlistArt.setImageDrawable(bitmapDrawable);
                    }, error -> error.printStackTrace()));
    }

    /**
     * Looks up cover URLs for the adapter's current songs off the main thread, then shows the
     * first one in both header images.
     */
    private class CoverArtTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... ignored) {
            return loadCoverUrls(ignored);
        }

        @Override
        protected void onPostExecute(List<String> coverUrls) {
            showCoverArt(coverUrls);
        }

        protected List<String> loadCoverUrls(Void... params) {
            if (getActivity() != null) {
                // Reads the adapter's song list from the background thread; a missing activity
                // gives null, which shows the default art.
                return SortedSongs.getCoverUrls(getActivity(), songAdapter.getSongs());
            }

            return null;
        }

        protected void showCoverArt(List<String> coverUrls) {
            // A null or empty URL list falls back to the default art.
            if (getActivity() != null && coverUrls != null && coverUrls.size() > 0) {
                // Uses the application context, so the request does not depend on the activity;
                // the callbacks check getActivity themselves.
                Glide.with(getActivity().getApplicationContext()).load(coverUrls.get(0)).asBitmap().into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        // The image can arrive after detaching; in that case it is ignored.
                        if (PlaylistDetailFragment.this.getActivity() != null) {
                            applyBlurredArt(resource);

                            playlistSmallArt.setImageBitmap(resource);

                            extractPalette(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);

                        setDefaultArt();
                    }
                });
            } else {
                setDefaultArt();
            }

            // Clears the field only if no newer art task has replaced this one.
            if (artTask == this) {
                artTask = null;
            }
        }

    }

    /**
     * Loads the members of playlistId and filters them through SongRepository; the second element
     * of the pair is always null in all four loader tasks.
     */
    private class PlaylistSongsTask extends AsyncTask<String, Void, Pair<List<Song>, b_3>> {
        @Override
        protected Pair<List<Song>, b_3> doInBackground(String... params) {
            return loadPlaylistSongs(params);
        }

        @Override
        protected void onPostExecute(Pair<List<Song>, b_3> loadedSongs) {
            onPlaylistSongsLoaded(loadedSongs);
        }

        protected Pair<List<Song>, b_3> loadPlaylistSongs(String... params) {
            Pair<List<Song>, b_3> songs = null;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                List<Song> tracks = PlaylistSongs.getSongsInPlaylist(activity, playlistId);

                songs = Pair.create(SongRepository.getInstance().filterSongs(activity, tracks), null);
            }
            return songs;
        }

        protected void onPlaylistSongsLoaded(Pair<List<Song>, b_3> songs) {
            // Marks the list as one that songs can be added to, which only this stored-playlist
            // task does.
            if (songAdapter != null && songs != null) {
                songAdapter.setCanAddSongs(true);
            }

            onSongsLoaded(songs);

            if (playlistTask == this) {
                playlistTask = null;
            }
        }
    }

    /**
     * Builds the list from the TopTracks query via SortedSongs.fromQuery and then filters it.
     */
    private class TopTracksTask extends AsyncTask<String, Void, Pair<List<Song>, b_3>> {
        @Override
        protected Pair<List<Song>, b_3> doInBackground(String... params) {
            return loadTopTracks(params);
        }

        @Override
        protected void onPostExecute(Pair<List<Song>, b_3> loadedSongs) {
            onTopTracksLoaded(loadedSongs);
        }

        protected Pair<List<Song>, b_3> loadTopTracks(String... params) {
            FragmentActivity activity = getActivity();
            Pair<List<Song>, b_3> songs = null;
            if (activity != null) {
                ArrayList<Song> tracks = SortedSongs.fromQuery(SongSourceQueries.query(activity, SongSourceQueries.SongSource.TopTracks));
                songs = Pair.create(SongRepository.getInstance().filterSongs(activity, tracks), null);
            }
            return songs;
        }

        protected void onTopTracksLoaded(Pair<List<Song>, b_3> songs) {
            onSongsLoaded(songs);

            if (topTracksTask == this) {
                topTracksTask = null;
            }
        }
    }

    /**
     * Same as TopTracksTask but from the RecentSongs query.
     */
    private class RecentTracksTask extends AsyncTask<String, Void, Pair<List<Song>, b_3>> {

        @Override
        protected Pair<List<Song>, b_3> doInBackground(String... params) {
            return loadRecentTracks(params);
        }

        @Override
        protected void onPostExecute(Pair<List<Song>, b_3> loadedSongs) {
            onRecentTracksLoaded(loadedSongs);
        }

        protected Pair<List<Song>, b_3> loadRecentTracks(String... params) {
            FragmentActivity activity = getActivity();
            Pair<List<Song>, b_3> songs = null;
            if (activity != null) {
                ArrayList<Song> tracks = SortedSongs.fromQuery(SongSourceQueries.query(activity, SongSourceQueries.SongSource.RecentSongs));
                songs = Pair.create(SongRepository.getInstance().filterSongs(activity, tracks), null);
            }
            return songs;
        }

        protected void onRecentTracksLoaded(Pair<List<Song>, b_3> songs) {
            onSongsLoaded(songs);

            if (recentTask == this) {
                recentTask = null;
            }
        }
    }

    /**
     * Loads from LastAddedSongs and filters the result; on completion it clears lastAddedTask only
     * if that field still points at this task.
     */
    private class LastAddedTask extends AsyncTask<String, Object, Pair<List<Song>, b_3>> {

        @Override
        protected Pair<List<Song>, b_3> doInBackground(String... params) {
            return loadLastAdded(params);
        }

        @Override
        protected void onPostExecute(Pair<List<Song>, b_3> loadedSongs) {
            onLastAddedLoaded(loadedSongs);
        }

        protected Pair<List<Song>, b_3> loadLastAdded(String... params) {
            FragmentActivity activity = getActivity();
            Pair<List<Song>, b_3> songs = null;
            if (activity != null) {
                List<Song> tracks = LastAddedSongs.getLastAddedSongs(activity);
                songs = Pair.create(SongRepository.getInstance().filterSongs(activity, tracks), null);
            }
            return songs;
        }

        protected void onLastAddedLoaded(Pair<List<Song>, b_3> songs) {
            // Skips the update when detached or when the activity was gone during loading.
            if (isAdded() && songs != null) {
                onSongsLoaded(songs);
            }

            if (lastAddedTask == this) {
                lastAddedTask = null;
            }
        }
    }
}

/*
 * Shows the user's playlists, and the auto playlists when that preference is on, each with its
 * track count and thumbnail, under a header with the total and a create button. Every refresh goes
 * through loadPlaylists. It runs when the view is created, on reload() from the activity's
 * refreshables, on the debounced local broadcast sent by sendPlaylistUpdate, and on result codes
 * 111 or 120 with RESULT_OK. Each load fetches and enriches the playlists on the io scheduler. It
 * then diffs them against the adapter's current items on the main thread. All Rx subscriptions
 * share one CompositeDisposable, which f() clears after detaching the adapter and before
 * unregistering from the activity.
 */
package lucky.music.player.mp3.trending.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.DiffUtil.DiffResult;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;
import com.cantrowitz.rxbroadcast.RxBroadcast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.PlaylistAdapter;
import lucky.music.player.mp3.trending.ads.AdPosition;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.dialogs.CreatePlaylistDialog;
import lucky.music.player.mp3.trending.diff.GroupDiffCallback;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.loaders.LastAddedSongs;
import lucky.music.player.mp3.trending.loaders.PlaylistSongs;
import lucky.music.player.mp3.trending.loaders.SongSourceQueries;
import lucky.music.player.mp3.trending.loaders.SortedSongs;
import lucky.music.player.mp3.trending.models.Artist;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.Logger;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

public class PlaylistFragment extends BaseFragment implements Refreshable {
	
	RecyclerView recyclerView;
	ProgressBar progressBar;
	private PlaylistAdapter adapter;
	/**
	 * Read once in a(); it decides both the menu title and whether loadPlaylistInfo treats ids as
	 * auto-playlist types.
	 */
	private boolean showAutoPlaylists;
	private AppPreferences prefs;
	private TextView countView;
	/**
	 * Holds the size of the last loaded list of playlists, the number shown in countView.
	 */
	int songCount;
	private LinearLayoutManager layoutManager;
	private AsyncTask loadTask = null;

	/**
	 * One container, so f() can drop every subscription at once; clear() leaves it usable for a
	 * later view.
	 */
	private CompositeDisposable subscriptions = new CompositeDisposable();

	public interface PlaylistsListener {
		void onPlaylistsLoaded(List<Artist> playlists);
	}

	/**
	 * Sent through LocalBroadcastManager, so it reaches only receivers in this process, such as
	 * the one registered in onViewCreated.
	 */
	public static void sendPlaylistUpdate(Context context, long playlistId) {
		Intent intent = new Intent("action_update_playlist_action");
        intent.putExtra("playlist_id",playlistId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		prefs = AppPreferences.getInstance(getActivity());
		showAutoPlaylists = prefs.isAutoPlaylistShown();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Read after super so the page is tracked only when the fragment has become visible.
		if (getUserVisibleHint()) {
			Analytics.trackPage(getActivity(), "Playlist页面");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_playlist, container, false);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		com.afollestad.appthemeengine.c.b_2.a(progressBar, e.e(getActivity(), lucky.music.player.mp3.trending.utils.ThemeUtils2.getThemeKey(getActivity())), false);
		initRecyclerView();
		setupHeader(view);
		// Shows the playlists as soon as the view exists; later updates come through the
		// broadcast, refreshable and activity-result paths.
		loadPlaylists();
		((BaseActivity) getActivity()).addRefreshable(this);

		subscriptions.add(PlaybackBroadcastHandler.playerStateRelay
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(position -> {
					// Redraws only the first row, and only when the relay emits HOME_BANNER while
					// currentIndex is 1 and the list is non-empty.
					if (position == AdPosition.HOME_BANNER && PlaybackBroadcastHandler.currentIndex == 1
							&& adapter.getItemCount() > 0) {
						adapter.notifyItemChanged(0);
					}
				}, error -> {
					error.printStackTrace();
				}));
				
		return view;
	}
	
	private void setupHeader (View parent) {
		countView = (TextView) parent.findViewById(R.id.tv_count);
		TextView titleView = (TextView) parent.findViewById(R.id.tv_title);
		Context context = getActivity();
		String nowPlayingTheme = lucky.music.player.mp3.trending.utils.ThemeUtils2.getThemeKey(context);
		int accentColor = e.y(context, nowPlayingTheme);
		int primaryTextColor = e.i(context, nowPlayingTheme);
		int primaryTextColorDenied = e.k(context, nowPlayingTheme);
		countView.setTextColor(primaryTextColorDenied);
		titleView.setTextColor(primaryTextColor);

		ImageView imageView = (ImageView) parent.findViewById(R.id.iv_add_play_list);
		imageView.setColorFilter(accentColor);
		imageView.setOnClickListener(v -> {
			// The check keeps a click that lands after detach from reaching getActivity() when it
			// returns null.
			if (isAdded()) {
				showCreatePlaylistDialog();
			}
		});
	}
	
	public void showCreatePlaylistDialog () {
        Analytics.trackEvent(getActivity(),"Playlist创建","点击创建入口","");
		CreatePlaylistDialog.newInstance().show(getActivity().getSupportFragmentManager(), "CREATE_PLAYLIST");
	}
	
	private void initRecyclerView() {
		initLayoutManager();
		// Starts empty, so the first load's diff inserts every playlist.
		adapter = new PlaylistAdapter(getActivity(), new ArrayList<Artist>());
		recyclerView.setAdapter(adapter);
	}
	
	private void initLayoutManager() {
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The theme key is chosen from the "dark_theme" preference, which defaults to false
		// (light).
		boolean theme_change_state = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false);
		if(theme_change_state){
			com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
		}
		else{
			com.afollestad.appthemeengine.a_2.a(this, "light_theme");
		}

		// Reload the playlists whenever a playlist update is broadcast
		IntentFilter intentFilter = new IntentFilter("action_update_playlist_action");
		// LATEST keeps only the newest pending broadcast and the one-second debounce turns a burst
		// of updates into a single reload after the last one.
		subscriptions.add(RxBroadcast.fromLocalBroadcast(getActivity(), intentFilter)
						.toFlowable(BackpressureStrategy.LATEST)
						.debounce(1000L, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(intent -> {
							switch (intent.getAction()) {
								case "action_update_playlist_action":
									// A full reload follows whatever playlist_id carries,
									// including the -1 default.
									long extra = intent.getLongExtra("playlist_id", -1);
									if (extra >= 0) {
										loadPlaylists();
									} else {
										loadPlaylists();
									}
									break;
							}
						}, error -> {
							Logger.error("Playlist", "PlayerPresenter: Error sending broadcast", error);
						}));
	}

	@Override
	public void f() {
		super.f();
		// Detaching the adapter lets the RecyclerView release it along with its views.
		recyclerView.setAdapter(null);
		// clear() rather than dispose(), so a view created again on this instance can still add
		// subscriptions.
		subscriptions.clear();
		((BaseActivity) getActivity()).removeRefreshable(this);
		MusicUtils.cancelTask(loadTask);
		loadTask = null;
	}

	@Override
	public void d(Bundle outState) {
		super.d(outState);
		// Turns the options menu off on this path, which QueueFragment turns on in its own
		// d(Bundle).
		setHasOptionsMenu(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.menu_playlist, menu);
	}

	@Override
	public void a(Menu menu) {
		super.a(menu);
		// The menu title reflects the flag as read in a().
		if(showAutoPlaylists){
			menu.findItem(R.id.action_view_auto_playlists).setTitle("Hide auto playlists");
		} else {
			menu.findItem(R.id.action_view_auto_playlists).setTitle("Show auto playlists");
		}
	}

	@Override
	public void reload() {
		loadPlaylists();
	}

	@Override
	public void onPlaylistChanged() {

	}

	@Override
	public void onMetaChanged() {

	}

	@Override
	public void onQueueChanged() {

	}

	/**
	 * Does nothing unless the isAdded() check passes. The playlist list and each playlist's count and
	 * thumbnail are built in the chain, and the result is applied to the adapter on the main
	 * thread.
	 */
	public void loadPlaylists() {
		// getActivity() is used inside the callable on the io thread, so the load starts only
		// while the fragment is attached.
		if (isAdded()) {
			subscriptions.add(
				Single.fromCallable(() -> {
					List artists = FavouriteManager.getPlaylists(getActivity(), showAutoPlaylists);
					return artists;
				})
				.map(list -> {

					// Each Artist is changed in place on the io thread before the list reaches the
					// adapter.
					for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
						Artist artist = (Artist) iterator.next();
						// The pair gives the track count as first and the thumbnail string as
						// second.
						Pair<Integer, String> counts = loadPlaylistInfo(artist.artistId);
						artist.thumbnail = counts.second;
						artist.trackCount = counts.first;
					}

					return list;
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(list -> {
					// The diff must be taken against the old items before setItems; taken after,
					// it would compare the new list with itself and dispatch no change.
					DiffResult diffResult = DiffUtil.calculateDiff(new GroupDiffCallback(list, adapter.getItems()));
					adapter.setItems(list);
					diffResult.dispatchUpdatesTo(adapter);
					// For three playlists the header reads "3".
					songCount = list.size();
					countView.setText(String.valueOf(songCount));
					// The activity is told about the new list only if it implements
					// PlaylistsListener.
					if (getActivity() instanceof PlaylistFragment.PlaylistsListener) {
						((PlaylistFragment.PlaylistsListener) getActivity()).onPlaylistsLoaded(list);
					}
					// The progress bar is hidden only after a successful load; on error it stays
					// visible and the stack trace is printed.
					progressBar.setVisibility(View.GONE);

				}, error -> error.printStackTrace()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these two request codes with RESULT_OK trigger a reload; other results leave the
		// list as it is.
		if ((requestCode == 111 || requestCode == 120) && resultCode == Activity.RESULT_OK) {
			loadPlaylists();
		}
	}
	
	private Pair<Integer, String> loadPlaylistInfo(long id) {
		List songLists;
		// Ids are matched against the auto types only when auto playlists are shown; otherwise
		// every id is read as a regular playlist.
		if (showAutoPlaylists) {
			switch (MusicUtils.Type.fromId(id)) {
				// Each auto type pulls its songs from its own source; any other id falls to the
				// default and loads as a regular playlist.
				case LastAdded: {
					songLists = LastAddedSongs.getSongs(context);
					break;
				}
				case RecentlyPlayed: {
					songLists = SortedSongs.getSongs(SongSourceQueries.query(context, SongSourceQueries.QueryType.RecentSongs));
					break;
				}
				case TopTracks: {
					songLists = SortedSongs.getSongs(SongSourceQueries.query(context, SongSourceQueries.QueryType.TopTracks));
					break;
				}
				default:
					songLists = PlaylistSongs.getSongs(context, id);
			}
		} else {
			songLists = PlaylistSongs.getSongs(context, id);
		}

		// The raw songs pass through SongRepository.filterSongs before counting, so the count and
		// thumbnail reflect only the songs that survive that filter.
		List<Song> songs = SongRepository.getInstance().filterSongs(context, songLists);

		// With five songs the result is (5, album art URI of the first song's album); a null or
		// empty list gives (0, "nosongs").
		return  songs != null && !songs.isEmpty() ?
				Pair.create(songs.size(), MusicUtils.getAlbumArtUri(songs.get(0).albumId).toString()) :
				Pair.create(0, "nosongs");
	}
}

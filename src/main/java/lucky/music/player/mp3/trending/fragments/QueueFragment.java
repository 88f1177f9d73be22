/*
 * Shows the current play queue and lets the user reorder it by dragging. reload() cancels any
 * running QueueLoader and starts a new one on MusicUtils.executor. The loader reads QueueSongs and
 * diffs the result against the adapter's songs off the main thread, then applies both on the main
 * thread. A reload runs at view creation when MusicPlayer is connected, on onQueueChanged from the
 * activity's refreshables, and on the queuechanged intent. A drag updates the adapter at once and
 * hands the move to MusicPlayer in the background. f() unregisters, disposes the subscriptions and
 * cancels the loader.
 */
package lucky.music.player.mp3.trending.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.DiffUtil.DiffResult;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.QueueAdapter;
import lucky.music.player.mp3.trending.diff.SongDiffCallback;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.loaders.QueueSongs;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.Logger;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.widgets.ReorderTouchHandler;

public class QueueFragment extends Fragment implements Refreshable {
	private RecyclerView recyclerView;
	private AsyncTask loadTask = null;
	private QueueAdapter adapter;
	/**
	 * Holds the play-state, intent and queue-move subscriptions; f() disposes it.
	 */
	private CompositeDisposable subscriptions = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_queue, container, false);

		Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.b(true);
		actionBar.a(R.string.playing_queue);

		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		// Without an animator, drag moves and play-state rebinds redraw rows directly, with no
		// change animations.
		recyclerView.setItemAnimator(null);
		adapter = new QueueAdapter(getActivity(), new ArrayList<Song>());
		recyclerView.setAdapter(adapter);
		ReorderTouchHandler reorderTouchHandler = new ReorderTouchHandler();
		reorderTouchHandler.setDragHandleId(R.id.reorder);
		reorderTouchHandler.setOnItemMovedListener((fromPosition, toPosition) -> {
			Log.d("queue", "onItemMoved " + fromPosition + " to " + toPosition);
			// Remove then insert: moving 1 to 3 in [A,B,C,D] gives [A,C,D] and then [A,C,D,B],
			// which matches notifyItemMoved(1, 3).
			Song currentSong = adapter.getSongAt(fromPosition);
			adapter.removeSongAt(fromPosition);
			adapter.addSongAt(toPosition, currentSong);
			adapter.notifyItemMoved(fromPosition, toPosition);
			// The player's queue is moved off the main thread after the adapter already shows the
			// new order; the returned disposable ties the pending move to this fragment.
			subscriptions.add(
				BackgroundExecutor.runAsync(() -> MusicPlayer.moveQueueItem(fromPosition, toPosition))
			);
		});
		recyclerView.addItemDecoration(reorderTouchHandler);
		recyclerView.addOnItemTouchListener(reorderTouchHandler);
		recyclerView.addOnScrollListener(reorderTouchHandler.getScrollListener());
		// When the player is not connected yet, the list stays empty until a queue change triggers
		// reload.
		if (MusicPlayer.isConnected()) {
			reload();
		}
		((BaseActivity) getActivity()).addRefreshable(this);
		subscriptions.add(PlaybackBroadcastHandler.playStateRelay
						.distinctUntilChanged()
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(state -> adapter.notifyItemRangeChanged(0, adapter.getItemCount()), error -> {
							error.printStackTrace();
						}));

		subscriptions.add(PlaybackBroadcastHandler.intentRelay
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(intent -> {
							// Only the queuechanged action leads to a reload; other intents on the
							// relay are ignored.
							if (intent.getAction().equals("lucky.music.player.mp3.trending.queuechanged")) {
								reload();
							}
						}, error -> {
							Logger.error("Queue", "PlayerPresenter: Error sending broadcast", error);
						}));

		return view;
	}

	@Override
	public boolean a(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				try {
					// Home removes this fragment; an exception from the commit is printed, and the
					// item is still reported as handled.
					getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
		}
		// Every item other than home is left unhandled here.
		return false;
	}

	@Override
	public void d(Bundle outState) {
		super.d(outState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.removeItem(R.id.action_ads);
		menu.removeItem(R.id.action_search);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		boolean theme_change_state = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("dark_theme", false);
		if(theme_change_state){
			com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
		}
		else{
			com.afollestad.appthemeengine.a_2.a(this, "light_theme");
		}
	}

	@Override
	public void d() {
		super.d();
        Analytics.trackPage(getActivity(),"播放队列界面");
	}

	@Override
	public void reload() {
		// Cancelling the running loader first means only the newest load is expected to deliver.
		MusicUtils.cancelTask(loadTask);
		// The string argument is not read by doInBackground.
		loadTask = new QueueLoader().executeOnExecutor(MusicUtils.executor, "");
	}

	@Override
	public void onPlaylistChanged() {

	}

	@Override
	public void onMetaChanged() {

	}

	@Override
	public void onQueueChanged() {
		reload();
	}

	@Override
	public void f() {
		super.f();
		((BaseActivity) getActivity()).removeRefreshable(this);
		subscriptions.dispose();
		recyclerView.setAdapter(null);
		MusicUtils.cancelTask(loadTask);
		loadTask = null;
	}

	private class QueueLoader extends AsyncTask<String, Object, Pair<List<Song>, DiffResult>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Pair<List<Song>, DiffResult> doInBackground(String... args) {
			// Returns null when detached, which deliverQueue skips.
			if (!isAdded()) return null;
			List<Song> queue = QueueSongs.getSongs(getActivity());
			// The diff is taken against the adapter's songs as read here and fits the list the
			// adapter holds when it is dispatched.
			DiffResult diffResult = DiffUtil.calculateDiff(new SongDiffCallback(queue, adapter.getSongs()));

			return Pair.create(queue, diffResult);
		}

		@Override
		protected void onPostExecute(Pair<List<Song>, DiffResult> resultPair) {
			deliverQueue(resultPair);
		}

		protected void deliverQueue(Pair<List<Song>, DiffResult> resultPair) {
			if (isAdded() && resultPair != null) {
				// New data is set before dispatching, so the adapter's size already matches the
				// new queue when the updates arrive.
				adapter.updateData(resultPair.first);
				resultPair.second.dispatchUpdatesTo(adapter);
			}
			// loadTask is cleared only if it still points to this task, so a newer loader started
			// by reload stays referenced for cancelling.
			if (loadTask == this) {
				loadTask = null;
			}
		}
	}
}

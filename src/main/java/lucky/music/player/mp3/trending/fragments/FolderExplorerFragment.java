/*
 * Shows a refreshable list of storage roots: an internal-storage entry first, then each existing
 * path from StorageUtils. Tapping a row passes that entry's path to MainActivity.openPath.
 * loadFolders builds the list on a new background thread and posts it to the Handler created in
 * a(). That Handler replaces the shared folders field and notifies the adapter only while
 * viewActive is set. The adapter reads folders directly, so it shows zero rows until the first
 * message arrives. viewActive and swipeLayout are set when the view is built and cleared in f(),
 * so a late result skips the torn-down view.
 */
package lucky.music.player.mp3.trending.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.appthemeengine.e;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.StorageUtils;

public class FolderExplorerFragment extends ActiveFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Bound to the looper of the thread that runs a(), so handleMessage, and with it every adapter
	 * notification, runs on that thread rather than on the loader thread.
	 */
	private Handler handler;
	/**
	 * True from the end of onCreateView until f(); results arriving outside that window update
	 * folders but do not notify the adapter.
	 */
	private boolean viewActive;
	private SwipeRefreshLayout swipeLayout;
	private FolderAdapter adapter;
	/**
	 * Null until the first load finishes; each load replaces the whole list instead of changing it
	 * in place, so the adapter never sees a half-built list.
	 */
	private List<FolderItem> folders;

	private ActionBar actionBar;

	/**
	 * Computed once in a() from the current theme key and applied when each FolderViewHolder is
	 * built, not on every bind.
	 */
	private int nameColor;
	private int countColor;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

		// Receives the folder list built by loadFolders()
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Messages that arrive after the fragment stops being active are dropped, for
				// example when the loader thread finishes after the user has left.
				if (!isActive()) return;
				super.handleMessage(msg);
				// Only a non-null payload replaces the list; loadFolders always sends one, even if
				// it holds just the internal entry.
				if (msg.obj != null) {
					folders = (List<FolderItem>) msg.obj;
					if (viewActive) {
						adapter.notifyDataSetChanged();
					}

					// Ends the pull-to-refresh spinner once fresh data is in; swipeLayout is null
					// after f(), hence the check.
					if (swipeLayout != null && swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
					}
				}
			}
		};

		String nowPlayingTheme = lucky.music.player.mp3.trending.utils.ThemeUtils2.getThemeKey(AppContext.getInstance().getContext());

		nameColor = e.i(AppContext.getInstance().getContext(), nowPlayingTheme);
		countColor = e.k(AppContext.getInstance().getContext(), nowPlayingTheme);

		adapter = new FolderAdapter();
		// Loads only when no list is held yet, so running a() again on the same instance keeps the
		// earlier result.
		if(folders == null){
			loadFolders();
		}
	}

	@Override
	public void d() {
		super.d();
	}

	@Override
	public void w() {
		super.w();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_refresh, container, false);
		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.SwipeRefreshLayout);
		swipeLayout.setEnabled(true);
		// A swipe calls onRefresh, which starts another loadFolders; the spinner stops when that
		// result reaches the handler.
		swipeLayout.setOnRefreshListener(this);

		RecyclerView mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getInstance().getContext(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setAdapter(adapter);

		Toolbar toolbar = (Toolbar) v.findViewById(R.id.tb_toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.b(true);
		actionBar.a(true);
		actionBar.b(null);
		actionBar.a(R.string.directories);
		setHasOptionsMenu(true);

		// Set last, once the adapter is attached, so the handler only notifies an adapter that is
		// on screen.
		viewActive = true;
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String nowPlayingTheme = lucky.music.player.mp3.trending.utils.ThemeUtils2.getThemeKey(getActivity());
		com.afollestad.appthemeengine.a_2.a(view, nowPlayingTheme);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menu.removeItem(R.id.action_ads);
		menu.removeItem(R.id.action_search);
	}

	@Override
	public boolean a(MenuItem item) {
		if (!isActive()) return false;
		switch (item.getItemId()) {
			case android.R.id.home:
				// The home button calls onBackPressed only when the fragment is not resumed; in
				// every case the item then goes on to super.a.
				if (!isResumed()) {
					getActivity().onBackPressed();
				}
				break;
		}

		return super.a(item);
	}

	@Override
	public void x() {
		super.x();

		// Stops the spinner and its animation so none is left running on a view that is going
		// away.
		if (swipeLayout != null) {
			swipeLayout.setRefreshing(false);
			swipeLayout.destroyDrawingCache();
			swipeLayout.clearAnimation();
		}
	}

	@Override
	public void f() {
		// Cleared before super.f() so that a load finishing afterwards neither notifies the
		// adapter nor touches the spinner.
		viewActive = false;
		swipeLayout = null;
		super.f();
	}

	@Override
	public void onRefresh() {
		loadFolders();
	}

	private void loadFolders() {
		// Resolved on the calling thread before the worker starts, so the worker uses only this
		// captured string.
		final String internalSd = getString(R.string.internal_sd);
		new Thread(new Runnable() {
			@Override
			public void run() {
                List<String> list = StorageUtils.getStoragePaths();
				// Capacity is the path count plus one for the internal entry; with two paths, one
				// null, the list gets 3 slots but holds 2 items.
				ArrayList<FolderItem> list1 = new ArrayList<>(list.size() + 1);
				// The internal entry always comes first and is flagged as not SD, so it gets the
				// plain folder icon.
				list1.add(new FolderItem(StorageUtils.internalPath, internalSd, false));
				for (String s : list) {
					// Null paths and paths that no longer exist on disk are skipped, so the list
					// can be shorter than what StorageUtils returned.
					if (s != null && new File(s).exists()) {
						list1.add(new FolderItem(s, MusicUtils.getStorageName(s, s), true));
					}
				}
				// The list goes to the handler as the message object; the handler ignores the what
				// code.
				handler.obtainMessage(0, list1).sendToTarget();
			}
		}).start();
	}

	private class FolderViewHolder extends RecyclerView.ViewHolder {
		final TextView nameView;
		final TextView countView;
		final ImageView iconView;

		FolderViewHolder(View v) {
			super(v);
			nameView = (TextView) v.findViewById(R.id.name);
			countView = (TextView) v.findViewById(R.id.count);
			iconView = (ImageView) v.findViewById(R.id.icon);
			nameView.setTextColor(nameColor);
			countView.setTextColor(countColor);
		}
	}

	private class FolderAdapter extends android.support.v7.widget.RecyclerView.Adapter<android.support.v7.widget.RecyclerView.ViewHolder> implements View.OnClickListener {

		@Override
		public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_explorer, parent, false);
			return new FolderViewHolder(v);
		}

		@Override
		public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
			FolderItem item = folders.get(position);
			FolderViewHolder vh = (FolderViewHolder) holder;
			vh.nameView.setText(item.name);
			// The count view is always hidden in this list.
			vh.countView.setVisibility(View.GONE);
			vh.iconView.setImageResource(item.isSdCard ? R.drawable.ic_folder_sd : R.drawable.ic_folder);
			// The tag carries the item so the single shared listener, the adapter itself, can tell
			// which folder was tapped.
			vh.itemView.setTag(item);
			vh.itemView.setOnClickListener(this);
		}

		@Override
		public int getItemCount() {
			return folders != null ? folders.size() : 0;
		}

		@Override
		public void onClick(View v) {
			if (!isActive()) return;
			Object tag = v.getTag();
			// Views without a FolderItem tag are ignored.
			if (tag instanceof FolderItem) {
				FolderItem item = (FolderItem) tag;
				((MainActivity) getActivity()).openPath(item.path);
			}
		}
	}

	private class FolderItem {

		private String path;
		private String name;
		private boolean isSdCard;

		private FolderItem(String path, String name, boolean isSdCard) {
			this.path = path;
			this.name = name;
			this.isSdCard = isSdCard;
		}
	}
}

/*
 * Lists the music folders from SongRepository in a RecyclerView. withHiddenToolbar stores a flag
 * in the arguments, and the view method reads it to decide whether to install its toolbar as the
 * support action bar or hide it. The view method then tints the progress bar with the theme color,
 * attaches an empty DirectoryAdapter, starts the folder query and registers as a Refreshable. It
 * also listens on playerStateRelay for home-banner events. The query result replaces the adapter
 * data and hides the progress bar; f() clears the subscriptions, detaches the adapter and
 * unregisters.
 */
package lucky.music.player.mp3.trending.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.Collections;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.ads.AdPosition;
import lucky.music.player.mp3.trending.adapters.DirectoryAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.utils.WrapLinearLayoutManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class FoldersFragment extends BaseFragment implements Refreshable {
  private boolean hideToolbar = false;

  private RecyclerView recyclerView;
  private DirectoryAdapter adapter;
  private ProgressBar progressBar;

  private CompositeDisposable subscriptions = new CompositeDisposable();

  /**
   * Replaces any existing arguments with a one-entry bundle and returns this for chaining after
   * construction. It must run before the fragment is added, because setArguments is rejected once
   * the fragment's state has been saved.
   */
  public FoldersFragment withHiddenToolbar() {
    Bundle bundle = new Bundle(1);
    bundle.putBoolean("hideToolBar", true);
    setArguments(bundle);
    return this;
  }

  private void readArguments() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      // An absent key keeps the current value, which starts as false.
      hideToolbar = bundle.getBoolean("hideToolBar", hideToolbar);
    }
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_folders, container, false);

    // Read here rather than at creation, so the flag is applied each time the view is built.
    readArguments();
    Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    if (!hideToolbar) {
      ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
      ActionBar supportActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
      supportActionBar.b(R.drawable.ic_menu);
      supportActionBar.b(true);
      supportActionBar.a(R.string.folders);
    } else {
      mToolbar.setVisibility(View.GONE);
    }
    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
    com.afollestad.appthemeengine.c.b_2.a(progressBar, com.afollestad.appthemeengine.e.e(getActivity(),
            ThemeUtils2.getThemeKey(getActivity())), false);
    recyclerView.setLayoutManager(new WrapLinearLayoutManager(getActivity()));
    adapter = new DirectoryAdapter(getActivity(), Collections.emptyList());
    recyclerView.setAdapter(adapter);
    loadFolders();
    ((BaseActivity)getActivity()).addRefreshable(this);
    // refresh the first item when the home banner changes
    subscriptions.add(PlaybackBroadcastHandler.playerStateRelay.observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
      // Only HOME_BANNER items act, and only when currentIndex is 2 and the list has rows; then
      // just row 0 is rebound. For example, currentIndex 1 leaves the list untouched.
      if(item == AdPosition.HOME_BANNER){
        if(PlaybackBroadcastHandler.currentIndex == 2 && adapter.getItemCount() > 0){
            adapter.notifyItemChanged(0);
        }
      }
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
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The page view is logged only when getUserVisibleHint() is true after the visibility change.
    if (getUserVisibleHint()) {
      Analytics.logPageView(getActivity(), "Folders页面");
    }
  }

  @Override
  public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    PreferenceManager.getDefaultSharedPreferences(getActivity())
        .getBoolean("dark_theme", false);
    // Guarded because adapter is assigned only in the view method.
    if(adapter != null){
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);
  }

  @Override
  public void onStop() {

  }

  @Override
  public void onPause() {

  }

  @Override
  public void onDestroy() {

  }

  @Override
  public void onDetach() {

  }

  private void loadFolders() {
    Log.e("Directory", "Load directory");
    subscriptions.add(SongRepository.getInstance().getDirectories()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(folders -> {
              // The progress bar is hidden only on success, so it stays visible if the query
              // fails.
              adapter.setDirectories(folders);
              adapter.notifyDataSetChanged();
              progressBar.setVisibility(View.GONE);
            }, throwable -> {
              throwable.printStackTrace();
            }));

  }
}

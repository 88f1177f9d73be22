/*
 * Shows one album: its art, a title and details line, its songs, and a button that plays them all.
 * a(Bundle) reads the album id, and the view method then inflates the layout, starts the art load,
 * sets up the toolbar, starts the album-info and song queries, and subscribes to play-state
 * changes. Every Rx subscription shares one CompositeDisposable that f() clears. A bitmap from
 * Glide goes to extractPalette, and its color comes back through applyPaletteColor and the
 * applyScrimColor override to tint the button, scrim and window; w() reapplies a kept color. Sort
 * choices from the menu are saved in AppPreferences and trigger a reload.
 */
package lucky.music.player.mp3.trending.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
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

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.util.ArrayList;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.AlbumSongsAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.loaders.AlbumLoader;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ThemeUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

import com.annimon.stream.Stream;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class AlbumDetailFragment extends ColoredToolbarFragment implements Refreshable {

  ImageView albumArt;
  ImageView artistArt;
  TextView titleView;
  TextView detailsView;
  FloatingActionButton fab;
  RecyclerView recyclerView;
  AlbumSongsAdapter adapter;
  AppBarLayout appBar;
  Toolbar toolbar;

  private AppPreferences prefs;

  private LinearLayoutManager layoutManager;
  /**
   * Scratch value written just before notifyDataSetChanged in loadSongs, so the list can scroll
   * back to the same first row after its data is replaced.
   */
  private int lastVisiblePosition;

  /**
   * Stays -1 only when getArguments() is null. A bundle without "album_id" makes getLong return 0.
   */
  long albumId = -1;

  Album album;

  /**
   * Every Rx subscription this fragment makes is added here, so the single subscriptions.clear() call
   * in f() handles them together.
   */
  private CompositeDisposable subscriptions = new CompositeDisposable();


  /**
   * Activity captured in a(Bundle) to obtain the AppPreferences instance that applySortOrder and
   * the menu handler use.
   */
  private Context context2;


  /**
   * transition_name is written only when transition is true, and the view method reads it under
   * the same flag, so a false flag never reads the absent key.
   */
  public static AlbumDetailFragment newInstance(long albumId, boolean transition, String
      albumArtTransitionName) {
    AlbumDetailFragment fragment = new AlbumDetailFragment();
    Bundle args = new Bundle();
    args.putLong("album_id", albumId);
    args.putBoolean("transition", transition);
    if (transition) {
      args.putString("transition_name", albumArtTransitionName);
    }
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    if (getArguments() != null) {
      albumId = getArguments().getLong("album_id");
    }

    context2 = getActivity();
    prefs = AppPreferences.getInstance(context2);

  }


  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public View a(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_album_detail, container, false);
    albumArt = (ImageView) view.findViewById(R.id.album_art);
    artistArt = (ImageView) view.findViewById(R.id.artist_art);
    titleView = (TextView) view.findViewById(R.id.album_title);
    detailsView = (TextView) view.findViewById(R.id.album_details);
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    fab = (FloatingActionButton) view.findViewById(R.id.fab);

    if (getArguments().getBoolean("transition")) {
      albumArt.setTransitionName(getArguments().getString("transition_name"));
    }

    recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
    collapsingToolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
    appBar = (AppBarLayout) view.findViewById(R.id.app_bar);

    // Kept in a field because loadSongs reads the first visible position from it around each
    // reload.
    layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    // Both calls need every view looked up above, because their callbacks write to albumArt, fab,
    // titleView, detailsView and collapsingToolbar.
    loadArt();
    setupViews();

    fab.setOnClickListener(v -> {
      if (isAdded()) {
        subscriptions.add(
            Completable.fromAction(() -> {
              // The adapter is read when the action runs on Schedulers.single(), so playAll gets
              // the ids the list holds at tap time, starting at index 0. The now-playing screen
              // opens on the main thread only after playAll returns without throwing.
              AlbumSongsAdapter adapter = (AlbumSongsAdapter) this.recyclerView.getAdapter();
              MusicPlayer.playAll(getActivity(), adapter.getSongIds(), 0, this.albumId,
                  MusicUtils.MediaType.Album, true);
            })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                  Navigator.openNowPlaying(getActivity(), false);
                }, Throwable::printStackTrace)
        );
      }
    });

    ((BaseActivity) getActivity()).addRefreshable(this);

    // distinctUntilChanged drops repeated equal states, so rows are redrawn only when the state
    // changes. Every row is rebound because the relay item is not mapped to a position.
    subscriptions.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(item -> {
      adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }, throwable -> {
      throwable.printStackTrace();
    }));

    return view;
  }

  @Override
  public void d() {
    super.d();
    Analytics.logPageView(getActivity(), "Album详情页面");
  }

  @Override
  public void f() {
    super.f();
    // clear(), unlike dispose(), leaves the CompositeDisposable usable, so a later view creation
    // can add new subscriptions to it. Clearing first stops pending loads from writing to views
    // that are going away.
    subscriptions.clear();
    fab.setOnClickListener(null);
    recyclerView.setAdapter(null);
    ((BaseActivity) getActivity()).removeRefreshable(this);
  }


  @Override
  public void a(View view, Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    // Sets the accent tint first; applyScrimColor may later replace it once the artwork loads or
    // fails.
    applyTintColor();
  }

  private void applyTintColor() {
    int color = MusicUtils.getAccentColor(getActivity());
    fab.setBackgroundTintList(ColorStateList.valueOf(color));
  }

  private void setupToolbar() {
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().b(true);

  }

  private void loadArt() {
    if (isAdded()) {
      Drawable artworkFailToLoad = android.support.v4.content.a_2
          .a(getActivity(), MusicUtils.getDefaultAlbumArtRes(getActivity()));

      // The album's play count, when one is tracked, becomes the Glide cache signature, so a
      // changed count forces a fresh load instead of the cached bitmap. For example, a count of 5
      // gives the key "5", and with no entry every load shares one signature.
      final String key = PlaybackBroadcastHandler.playCountsById
          .containsKey(albumId) ? ("" + String
          .valueOf(PlaybackBroadcastHandler.playCountsById.get(albumId))) : "";
      Glide.with(getActivity().getApplicationContext()).load(MusicUtils.getAlbumArtUri(albumId)).asBitmap()
          .signature(new StringSignature(key)).placeholder(artworkFailToLoad)
          .error(artworkFailToLoad)
          .fitCenter().into(new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
          albumArt.setImageBitmap(bitmap);
          // Palette extraction starts only after the bitmap is shown, and its color returns
          // through applyPaletteColor.
          extractPalette(bitmap);
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
          super.onLoadFailed(e, errorDrawable);
          // WHITE selects the theme-color branch of applyScrimColor but is not stored in
          // scrimColor, so w() will not reapply it.
          applyScrimColor(Color.WHITE);
          albumArt.setImageDrawable(artworkFailToLoad);
        }
      });
    }
  }

  @Override
  protected void applyScrimColor(int color) {
    FragmentActivity context = getActivity();
    // getActivity() is checked because this is also reached from the palette callback in extractPalette.
    if (context != null) {
      // The shuffle drawable is rebuilt on each call, and its color comes from getIconColor of the
      // same color used for the button tint.
      net.steamcrafted.materialiconlib.a_2 shuffleDrawable = net.steamcrafted.materialiconlib.a_2.a(context)
          .a(net.steamcrafted.materialiconlib.a_2.b_2.SHUFFLE)
          .b(30);
      // WHITE arrives from onLoadFailed; a palette color that equals WHITE also takes the theme
      // branch.
      if (color != Color.WHITE) {
        shuffleDrawable.d(MusicUtils.getIconColor(color));
        ThemeUtils.setFabTint(fab, color);
        fab.setImageDrawable(shuffleDrawable.a());
      } else {
        // no palette color: fall back to the theme color
        ThemeUtils.setFabTint(fab,
            com.afollestad.appthemeengine.e.e(context,
                ThemeUtils2.getThemeKey(context)));

        shuffleDrawable.d(MusicUtils.getIconColor(
            com.afollestad.appthemeengine.e.e(context,
                ThemeUtils2.getThemeKey(context))));
        fab.setImageDrawable(shuffleDrawable.a());
      }
    }
  }

  /**
   * The album is stored even when isAdded() is false, but the views are filled only when it is true. The
   * year suffix is dropped when it is 0: year 2001 appends " - 2001", and year 0 appends nothing.
   */
  private void loadAlbumInfo() {
    subscriptions.add(Single
        .fromCallable(() -> AlbumLoader.getAlbum(getActivity(), albumId))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(detail -> {
          this.album = detail;
          if (isAdded()) {
            collapsingToolbar.setTitle(this.album.title);
            String songCount = MusicUtils.makeLabel(getActivity(), R.plurals.Nsongs,
                this.album.trackCount);
            String year = this.album.year != 0 ? " - " + String.valueOf(this.album.year) : "";
            titleView.setText(this.album.title);
            // For example, an album with 12 tracks and year 0 shows the artist, " - ", and the
            // plural label for 12, with no year suffix.
            detailsView.setText(album.artist + " - " + songCount + year);
          }
        }, Throwable::printStackTrace));
  }

  private void setupAdapter() {
    // Created empty so the list can be attached at once; loadSongs fills it later on the main
    // thread.
    adapter = new AlbumSongsAdapter(getActivity(), new ArrayList<Song>(), albumId);

    loadSongs();

    // Runs here on the empty adapter and again after each load, because a menu choice changes the
    // preference and then calls loadSongs.
    applySortOrder();

    recyclerView.setAdapter(adapter);
  }

  private void setupViews() {
    setupToolbar();
    loadAlbumInfo();
    setupAdapter();
  }

  private void loadSongs() {
    // The repository filter keeps songs whose albumId matches, and the map step orders them by
    // ascending track, so tracks 3, 1, 2 become 1, 2, 3.
    subscriptions.add(SongRepository.getInstance().getSongs((song) -> song.albumId == albumId)
        // sort by track number
        .map(songList -> Stream.of(songList).sorted((s1, s2) -> s1.track - s2.track).toList())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(audioDataList -> {
          // Without this check a result arriving after the fragment left its activity would touch
          // the adapter and views.
          if (isAdded()) {
            adapter.setSongs(audioDataList);
            // The saved order may have changed since the last load.
            applySortOrder();

            // The first visible row is read before notifyDataSetChanged and scrolled back to
            // afterwards, so a reload after a sort change keeps the list near where it was.
            lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            adapter.notifyDataSetChanged();

            recyclerView.scrollToPosition(lastVisiblePosition);
          }
        }, throwable -> {
          throwable.printStackTrace();
        }));

  }

  @Override
  public void d(Bundle savedInstanceState) {
    super.d(savedInstanceState);
    setHasOptionsMenu(true);
  }

  private void applySortOrder() {

    String order = prefs.getAlbumSongSortOrder();

    // Only the A–Z value turns title sorting on. Z–A, year and duration all set the flag to false,
    // and this method passes the adapter no other sort information.
    if (order.equals(MediaStore.Audio.Media.DEFAULT_SORT_ORDER)) {
      adapter.setSortedByTitle(true);
    } else {
      adapter.setSortedByTitle(false);
    }

  }

  @Override
  public void a(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.album_song_sort_by, menu);
    // super removes R.id.action_ads after the sort menu has been inflated.
    super.a(menu, inflater);
  }

  @Override
  public boolean a(MenuItem item) {
    switch (item.getItemId()) {
      // Each sort choice saves its order string and reloads. Returning true marks the item
      // handled, so super is reached only for other items.
      case R.id.menu_sort_by_az:
        prefs.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        loadSongs();
        return true;

      case R.id.menu_sort_by_za:
        prefs.setAlbumSongSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER + " DESC");
        loadSongs();
        return true;

      case R.id.menu_sort_by_year:
        prefs.setAlbumSongSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
        loadSongs();
        return true;

      case R.id.menu_sort_by_duration:
        prefs.setAlbumSongSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
        loadSongs();
        return true;

      default:
        break;
    }
    return super.a(item);
  }

  /**
   * Reapplies the color kept in scrimColor. This is skipped while it is still WHITE or while getActivity()
   * is null.
   */
  @Override
  public void w() {
    super.w();
    // The toolbar is made transparent on every call, even when no color is reapplied.
    toolbar.setBackgroundColor(Color.TRANSPARENT);
    if (scrimColor != Color.WHITE && getActivity() != null) {
      collapsingToolbar.setContentScrimColor(scrimColor);
      ThemeUtils.setFabTint(fab, scrimColor);
      String theme = ThemeUtils2.getThemeKey(getActivity());
      ThemeUtils.applyWindowTheme(
              getActivity(), theme, scrimColor);
    }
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
}

/*
 * Drives a now-playing screen: a subclass supplies the layout, and this base binds whichever of
 * the known views that layout contains and keeps them in step with playback. Playback state comes
 * in from the PlaybackBroadcastHandler relays and the ProgressTicker position stream, and is
 * always handled on the main thread. MusicPlayer and FavouriteManager calls run on background
 * schedulers, and their results come back to the main thread. Every Rx subscription goes into one
 * CompositeDisposable, which f() clears along with listeners and view bindings. onCreateView binds
 * views before setupViews wires the streams and controls, and onViewCreated then applies the theme
 * colours.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.e.i;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.adapters.SongListAdapter;
import lucky.music.player.mp3.trending.diff.SongDiffCallback;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.loaders.QueueSongs;
import lucky.music.player.mp3.trending.fragments.PlaylistDetailFragment;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;
import lucky.music.player.mp3.trending.fragments.PromptToast;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.timely.TimelyView;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.GestureTouchListener;
import lucky.music.player.mp3.trending.utils.Logger;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.ProgressTicker;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.widgets.CircularSeekBar;
import lucky.music.player.mp3.trending.widgets.PlayPauseButton;
import lucky.music.player.mp3.trending.widgets.PlayPauseDrawable;

import net.steamcrafted.materialiconlib.MaterialIconView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseNowplayingFragment extends Fragment implements Refreshable {

  @BindView(R.id.shuffle) ImageView shuffle;
  @BindView(R.id.favourite) ImageView favourite;
  @BindView(R.id.songtitle) TextView songtitle;
  @BindView(R.id.songalbum) TextView songalbum;
  @BindView(R.id.songartist) TextView songartist;
  @BindView(R.id.songduration) TextView songduration;
  @BindView(R.id.albumart) ImageView albumart;
  @BindView(R.id.elapsedtime) TextView elapsedtime;
  @BindView(R.id.progress) SeekBar mProgress;
  @BindView(R.id.circular_progress) CircularSeekBar mCircularProgress;
  @BindView(R.id.play_pause) PlayPauseButton mPlayPause;
  @BindView(R.id.playpausefloating) FloatingActionButton playPauseFloating;
  @BindView(R.id.playPauseWrapper) View playPauseWrapper;
  @BindView(R.id.next) MaterialIconView next;
  @BindView(R.id.previous) MaterialIconView previous;
  @BindView(R.id.recyclerView) RecyclerView recyclerView;
  @BindView(R.id.hourColon) TextView hourColon;

  /**
   * The five digit views map in order to the hour slot, minute tens, minute ones, second tens and
   * second ones; updateTimeDisplay switches their visibility, and once timelyView11 is bound the
   * other digits and hourColon are used without a null check of their own.
   */
  @BindView(R.id.timelyView1) TimelyView timelyView11;
  @BindView(R.id.timelyView2) TimelyView timelyView12;
  @BindView(R.id.timelyView3) TimelyView timelyView13;
  @BindView(R.id.timelyView4) TimelyView timelyView14;
  @BindView(R.id.timelyView5) TimelyView timelyView15;

  /**
   * Last song received from songRelay; it stays null until the first emission, and updateFavourite
   * does nothing while it is null.
   */
  protected Song currentSong;
  /**
   * Holds every stream and background call started by this fragment so that f() can dispose them
   * all at once.
   */
  protected CompositeDisposable subscriptions = new CompositeDisposable();
  /**
   * Icon shown on the floating button; setupViews, the click handler and syncFloatingPlayPause all
   * act on this one instance.
   */
  PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
  /**
   * Created only when the layout has a recyclerView; loadQueue dereferences it without a check,
   * which holds because every caller tests recyclerView first.
   */
  SongListAdapter queueAdapter;
  /**
   * Set only by showHelpOverlay and detached in unbindListeners.
   */
  GestureTouchListener showcaseHelper;

  /**
   * Last digit shown in each clock slot, in the same order as the five digit views; -1 means
   * nothing is shown yet, so the first real digit in each slot always differs and gets animated
   * from -1.
   */
  int[] timelyDigits = new int[] {-1, -1, -1, -1, -1};
  String themeName;
  int accentColor;

  /**
   * Despite its name, this holds the album id of the last album-art request, starting at 0;
   * loadAlbumArt skips reloading while consecutive songs share it.
   */
  private long currentSongId;
  /**
   * songId of the song shown before the current one, written by the songRelay handler just before
   * currentSong is replaced.
   */
  private double currentSongKey;

  /**
   * Indexed by RepeatMode.ordinal(), so the order of entries must follow the enum's declaration
   * order; MAX is remapped to LOOP_ALL before the lookup.
   */
  int[] repeatIcons = {
    R.drawable.ic_order_loop_all,
    R.drawable.ic_order_shuffle_all,
    R.drawable.ic_order_loop_none,
    R.drawable.ic_order_loop_one
  };

  /**
   * Inflated in onCreateView; which optional controls exist depends entirely on this layout.
   */
  abstract @LayoutRes int getLayoutResId();

  /**
   * True between the start and the stop of a drag on mProgress, so that updateProgress leaves the
   * linear bar alone while the user holds it; the circular bar has no such guard.
   */
  private boolean seekTracking;

  /**
   * Returned by ButterKnife.bind in onCreateView and released last in f().
   */
  private Unbinder unbinder;

  /**
   * Splits the formatted time into single digits by string length and feeds each one to its
   * setter, which animates only the digits that changed. For example, 125000 ms becomes 125 s; if
   * that formats as "2:05" (length 4), the hour and minute-tens views are hidden and 2, 0, 5 go to
   * minute ones, second tens and second ones.
   */
  private void updateTimeDisplay(final long position) {
    if (isAdded() && timelyView11 != null) {
      final String time =
          MusicUtils.formatTime(getActivity(), position / 1000L);
      Log.e("BaseNowplayingFragment", "Timely:" + time + " position:" + position);
      // The formatted time is "m:ss", "mm:ss" or "h:mm:ss"
      if (time.length() < 5) {
        timelyView11.setVisibility(View.GONE);
        timelyView12.setVisibility(View.GONE);
        hourColon.setVisibility(View.GONE);

        // Subtracting '0' turns a digit character into its value; offsets 0, 2 and 3 skip the
        // colon at offset 1.
        setMinuteOnes(time.charAt(0) - '0');
        setSecondTens(time.charAt(2) - '0');
        setSecondOnes(time.charAt(3) - '0');
      } else if (time.length() == 5) {
        // Five characters, such as "12:34", put the digits at offsets 0, 1, 3 and 4, with the
        // colon at 2.
        timelyView11.setVisibility(View.GONE);
        hourColon.setVisibility(View.GONE);
        timelyView12.setVisibility(View.VISIBLE);

        setMinuteTens(time.charAt(0) - '0');
        setMinuteOnes(time.charAt(1) - '0');
        setSecondTens(time.charAt(3) - '0');
        setSecondOnes(time.charAt(4) - '0');
      } else {
        // Hour form, such as "1:02:03": the hour goes to offset 0, the minutes to 2 and 3, the
        // seconds to 5 and 6.
        timelyView11.setVisibility(View.VISIBLE);
        timelyView12.setVisibility(View.VISIBLE);
        hourColon.setVisibility(View.VISIBLE);

        String postfix = time;
        // With two or more hour digits only the last seven characters are kept, so "12:03:04"
        // becomes "2:03:04" and the single hour slot shows only the last hour digit.
        if (time.length() > 7) {
          postfix = time.substring(time.length() - 7);
        }
        setHourTens(postfix.charAt(0) - '0');
        setMinuteTens(postfix.charAt(2) - '0');
        setMinuteOnes(postfix.charAt(3) - '0');
        setSecondTens(postfix.charAt(5) - '0');
        setSecondOnes(postfix.charAt(6) - '0');
      }
    }
  }

  /**
   * Caches the theme name and the accent colour before any view exists, because setupViews uses
   * accentColor to colour the circular bar.
   */
  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    themeName = ThemeUtils2.getThemeName(getActivity());
    accentColor = MusicUtils.getAccentColor(getActivity());
  }

  @Nullable @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Binding must come before setupViews, since setupViews and everything it calls read the bound
    // fields.
    View layout = inflater.inflate(getLayoutResId(), container, false);
    unbinder = ButterKnife.bind(this, layout);

    setupViews(layout);

    return layout;
  }

  /**
   * Wires the views in a fixed order: toolbar and colours, the queue adapter, the position ticker,
   * the controls (which need the adapter for loadQueue), the two relays, and finally a one-off
   * position read when playback is paused.
   */
  public void setupViews(View layout) {
    Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
    // The toolbar is optional; when present it becomes the host's support action bar, which
    // requires the host to be an AppCompatActivity.
    if (toolbar != null) {
      ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
      final ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      supportActionBar.b(true);
        supportActionBar.a("");
    }

    if (mPlayPause != null && getActivity() != null) {
      // -1 is the ARGB int 0xFFFFFFFF, that is, opaque white.
      mPlayPause.setColor(-1);
    }
    if (playPauseFloating != null) {
      playPauseDrawable.setColorFilter(-1, PorterDuff.Mode.MULTIPLY);
      playPauseFloating.setImageDrawable(playPauseDrawable);
      // Starts the floating icon in the state of the shared isPlaying flag, before any relay event
      // arrives.
      if (PlaybackBroadcastHandler.isPlaying) {
        playPauseDrawable.showPauseIcon(false);
      } else {
        playPauseDrawable.showPlayIcon(false);
      }
    }
    if (mCircularProgress != null) {
        mCircularProgress.setCircleProgressColor(accentColor);
        mCircularProgress.setPointerColor(accentColor);
        mCircularProgress.setPointerHaloColor(accentColor);
    }

    if (recyclerView != null) {
      // The adapter starts empty and is filled by loadQueue through bindControls.
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      queueAdapter = new SongListAdapter((AppCompatActivity) getActivity(), new ArrayList<Song>());
      recyclerView.setAdapter(queueAdapter);
    }
    // Positions are produced on the io scheduler and handed to updateProgress on the main thread;
    // a failure is only logged, and it ends this subscription.
    subscriptions.add(ProgressTicker.getInstance()
        .getPositionTicker()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            position -> updateProgress(position),
            e -> Logger.logError("BaseNowplayingFragment", "PlayerPresenter: Error refreshing time text", e)));

    // Runs after the adapter exists, because bindControls may call loadQueue.
    bindControls();

    // With LATEST backpressure only the newest play-state event is kept if the main thread lags;
    // each event rebinds every queue row and resyncs both play-pause controls.
    subscriptions.add(PlaybackBroadcastHandler.playStateRelay
        .toFlowable(BackpressureStrategy.LATEST)
        .onBackpressureLatest()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object -> {
          if (queueAdapter != null) {
            queueAdapter.notifyItemRangeChanged(0, queueAdapter.getItemCount());
          }

          refreshPlayState();
        }, e -> e.printStackTrace()));

    //Update the UI when the song changes
    subscriptions.add(PlaybackBroadcastHandler.songRelay
        .toFlowable(BackpressureStrategy.LATEST)
        .onBackpressureLatest()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(song -> {
          // The outgoing song's id is saved before currentSong is replaced, so that loadAlbumArt
          // can tell a new track on the same album from a repeat of the same song.
          if (currentSong != null) {
            currentSongKey = currentSong.songId;
          }
          currentSong = song;

          if (songtitle != null) songtitle.setText(song.title);
          if (songalbum != null) songalbum.setText(song.album);
          if (songartist != null) songartist.setText(song.artist);
            loadAlbumArt(song);
            refreshPlayState();
          // Both bars take the raw duration as their maximum, while positions from the ticker are
          // passed in unconverted, so both values must be in the same unit.
          setMaxProgress(song.duration);

          // Update Favourite
          updateFavourite();
        }, e -> e.printStackTrace()));

    // While paused, the position is read once on the single scheduler so the bars and clock show
    // where playback stands.
    if (!PlaybackBroadcastHandler.isPlaying) {
      subscriptions.add(Single.fromCallable( () -> MusicPlayer.getPosition())
          .subscribeOn(Schedulers.single())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe( position -> {
            updateProgress(position);
          }, e -> e.printStackTrace()));
    }
  }

  /**
   * Pushes one position, in milliseconds, to every progress view present: the long is narrowed to
   * int for the bars, and the text is formatted from whole seconds, so 754000 ms formats 754 s.
   */
  private void updateProgress(long position) {
    if (mProgress != null && !seekTracking) {
      mProgress.setProgress((int) position);
    }
    if (mCircularProgress != null) {
      mCircularProgress.setProgress((int) position);
    }
    if (elapsedtime != null) {
      elapsedtime.setText(
          MusicUtils.formatTime(getActivity(), position / 1000L));
    }

    if (timelyView11 != null) {
      updateTimeDisplay(position);
    }
  }

  /**
   * Picks the theme key from the "dark_theme" preference, which defaults to false and so to
   * "light_theme", then recolours the controls with applyTheme.
   */
  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
    if (sp.getBoolean("dark_theme", false)) {
      com.afollestad.appthemeengine.a_2.a(this, "dark_theme");
    } else {
      com.afollestad.appthemeengine.a_2.a(this, "light_theme");
    }
    applyTheme();
  }

    /**
     * Re-reads the accent colour so the floating button, the linear bar and the circular bar
     * reflect its current value, and reruns the repeat-mode and favourite refreshes so those icons
     * are retinted.
     */
    private void applyTheme() {
        accentColor = MusicUtils.getAccentColor(getActivity());
        if (playPauseFloating != null) {
            playPauseFloating.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        }
        refreshShuffle();
        updateFavourite();
        if (mProgress != null) {
            com.afollestad.appthemeengine.c.b_2.a(mProgress, accentColor, false);
        }
        if (mCircularProgress != null) {
            mCircularProgress.setCircleProgressColor(accentColor);
            mCircularProgress.setPointerColor(accentColor);
            mCircularProgress.setPointerHaloColor(accentColor);
        }
    }



  /*
  Playback controls
   */
  private void bindControls() {
    // The queue is loaded only when the layout has a list to show it.
    if (recyclerView != null) {
      loadQueue();
    }

    bindSeekBars();

    if (next != null) {
      // Logs an analytics event, then runs MusicPlayer.next on Schedulers.single, whose one shared
      // thread runs all player commands here in the order issued, and calls the onSongChanged hook
      // on the main thread afterwards.
      next.setOnClickListener(v -> {
        if (isAdded()) {
            Analytics.trackEvent(getActivity(), "全屏播放器点击情况", "下一曲", "");
          subscriptions.add(Completable.fromAction(() -> {
            MusicPlayer.next();
          })
              .subscribeOn(Schedulers.single())
              .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(() -> onSongChanged(), e -> e.printStackTrace()));
        }
      });
    }

    if (previous != null) {
      // Same flow as next, with MusicPlayer.previous given the activity and false.
      previous.setOnClickListener(v -> {
        if (isAdded()) {
            Analytics.trackEvent(getActivity(), "全屏播放器点击情况", "上一曲", "");
          subscriptions.add(Completable.fromAction(() -> {
            MusicPlayer.previous(getActivity(), false);
          })
              .subscribeOn(Schedulers.single())
              .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(() -> onSongChanged(), e -> e.printStackTrace()));
        }
      });
    }

    if (playPauseWrapper != null) {
      // Flips and animates the button straight away, from its own isPlayed state, before the
      // player acts; the play-state relay later calls syncPlayPause, which changes nothing when
      // the flip already matches.
      playPauseWrapper.setOnClickListener(v -> {
        if (isAdded()) {
          if (!mPlayPause.isPlayed()) {
              Analytics.trackEvent(getActivity(), "全屏播放器点击情况", "播放", "");
            mPlayPause.setPlayed(true);
            mPlayPause.animateChange();
          } else {
              Analytics.trackEvent(getActivity(), "全屏播放器点击情况", "暂停", "");
            mPlayPause.setPlayed(false);
            mPlayPause.animateChange();
          }

          subscriptions.add(Completable.fromAction(() -> {
            MusicPlayer.playOrPause();
          })
              .subscribeOn(Schedulers.single())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(() -> {
                // After the toggle, every queue row is rebound.
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                  recyclerView.getAdapter().notifyDataSetChanged();
                }
              }, e -> e.printStackTrace()));
        }
      });
    }
    if (playPauseFloating != null) {
      // The analytics label is chosen from isPlaying before the toggle; the icon settles when the
      // play-state relay reaches syncFloatingPlayPause.
      playPauseFloating.setOnClickListener(v -> {
        if (isAdded()) {
            Analytics.trackEvent(getActivity(), "全屏播放器点击情况", PlaybackBroadcastHandler.isPlaying ? "暂停" : "播放", "");
          playPauseDrawable.showPlayIcon(true);
          playPauseDrawable.showPauseIcon(true);
          subscriptions.add(Completable.fromAction(() -> {
            MusicPlayer.playOrPause();
          })
              .subscribeOn(Schedulers.single())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(() -> {
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                  recyclerView.getAdapter().notifyDataSetChanged();
                }
              }, e -> e.printStackTrace()));
        }
      });
    }
    // Sets the repeat icon and installs its click listener as the last step of binding.
    refreshShuffle();
  }

  /**
   * White by default; it tints the repeat icon and the not-yet-favourite icon, and subclasses may
   * override it.
   */
  @ColorInt protected int getTintColor() {
        return Color.WHITE;
  }

  /**
   * Refreshes the repeat icon without a toast, for binding and theme changes.
   */
  public void refreshShuffle() {
    updateRepeatMode(false);
  }
  /**
   * Hook run on the main thread after next or previous completes; it does nothing here.
   */
  public void onSongChanged() {
  }
  /**
   * Installs the click listener again on each call. A click toggles the mode on the single
   * scheduler and then calls back with showToast true, so toasts follow only user clicks. The mode
   * is read on that same scheduler, so it is read after any toggle already queued there.
   */
  public void updateRepeatMode(final boolean showToast) {
    if (isAdded() && shuffle != null) {
      shuffle.setOnClickListener(v -> {
        if (isAdded()) {
          subscriptions.add(Completable.fromAction(() -> {
            MusicPlayer.toggleShuffle();
          })
              .subscribeOn(Schedulers.single())
              .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(() -> updateRepeatMode(true), e -> e.printStackTrace()));
        }
      });
      subscriptions.add(Single.fromCallable(() -> MusicPlayer.getRepeatMode())
          .subscribeOn(Schedulers.single())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(mode -> {
            if (isAdded()) {
              // MAX has no icon of its own and is shown as LOOP_ALL.
              if (mode == MusicPlayer.RepeatMode.MAX) {
                mode = MusicPlayer.RepeatMode.LOOP_ALL;
              }
              shuffle.setImageResource(repeatIcons[mode.ordinal()]);
                com.afollestad.appthemeengine.c.b_2.a(shuffle, getTintColor());
              int toastText;
              String action;
              // Chooses the toast text and the analytics label together; any mode not listed falls
              // to the default pair.
              switch (mode) {
                case LOOP_ONE:
                  action = "单曲循环";
                  toastText = R.string.repeat_repeat;
                  break;
                case LOOP_ALL:
                  action = "循环";
                  toastText = R.string.repeat_loop;
                  break;
                case SHUFFLE_ALL:
                  action = "随机";
                  toastText = R.string.repeat_shuffle;
                  break;
                default:
                  action = "顺序";
                  toastText = R.string.repeat_order;
              }
              if (showToast) {
                // A failing toast is caught and logged, so the analytics event below is still
                // sent.
                try {
                  PromptToast.makeToast(getActivity(), getString(toastText), false, 0).show2();
                } catch (Throwable t) {
                  t.printStackTrace();
                }
                  Analytics.trackEvent(getActivity(), "全屏播放器点击情况", action, "");
              }
            }
          }, e -> e.printStackTrace()));
    }
  }

  /**
   * Reads the favourite state on the io scheduler and sets the icon, then installs the toggle
   * listener. Nothing happens until a song has arrived.
   */
  public void updateFavourite() {
    if (isAdded() && favourite != null && currentSong != null) {
      subscriptions.add(Single.fromCallable(
          () -> FavouriteManager.isFavourite(getActivity(), currentSong.songId))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(isFavourite -> {
            if (isFavourite) {
              favourite.setImageResource(R.drawable.ic_song_favourite_added);
              favourite.setColorFilter(MusicUtils.getAccentColor(getActivity()));
            } else {
              favourite.setImageResource(R.drawable.ic_song_favourite_add);
              favourite.setColorFilter(getTintColor());
            }
          }, e -> e.printStackTrace()));
      favourite.setOnClickListener(v -> {
        if (isAdded()) {
          // Reads the state fresh on the io thread and flips it. Broadcasts and the player
          // notification go out only when the store reports a change (a count or id above 0), and
          // the returned flag is the resulting state. If removal deletes 0 rows, isFav stays true
          // and the icon is left as it was.
          subscriptions.add(Single.fromCallable( () -> {
            final long mCurrentSongId = currentSong.songId;
            final long favPlaylistId = FavouriteManager.getFavouritePlaylistId(getActivity());
            boolean isFav =FavouriteManager.isFavourite(getActivity(), mCurrentSongId);
            if (isFav) {
              Analytics.trackEvent(getActivity(), "全屏播放器点击情况", "收藏", "取消");
              final int deleted = FavouriteManager.removeFavourite(getActivity(), mCurrentSongId);
              if (deleted > 0) {
                PlaylistFragment.sendPlaylistUpdate(getActivity(), favPlaylistId);
                PlaylistDetailFragment.sendUpdateBroadcast(getActivity());
                MusicPlayer.notifyFavouriteChanged();
                isFav = false;
              }
            } else {
              Analytics.trackEvent(getActivity(), "全屏播放器点击情况", "收藏", "加入");
              final long result = FavouriteManager.addFavourite(getActivity(), mCurrentSongId);
              if (result > 0) {
                PlaylistFragment.sendPlaylistUpdate(getActivity(), favPlaylistId);
                PlaylistDetailFragment.sendUpdateBroadcast(getActivity());
                MusicPlayer.notifyFavouriteChanged();
                isFav = true;
              }
            }
            return isFav;
          })
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(isFavourite -> {
                if (isFavourite) {
                  favourite.setImageResource(R.drawable.ic_song_favourite_added);
                  favourite.setColorFilter(MusicUtils.getAccentColor(getActivity()));
                } else {
                  favourite.setImageResource(R.drawable.ic_song_favourite_add);
                  favourite.setColorFilter(getTintColor());
                }
              }, e -> e.printStackTrace()));
        }
      });
    }
  }

  /**
   * share() lets both subscribers below use one listener registration on mProgress; the first
   * tracks dragging, the second seeks.
   */
  private void bindSeekBars() {
    if (mProgress != null) {
      Flowable<SeekBarChangeEvent> seekChanges = RxSeekBar.changeEvents(mProgress)
          .toFlowable(BackpressureStrategy.LATEST)
          .ofType(SeekBarChangeEvent.class)
          .observeOn(AndroidSchedulers.mainThread())
          .share();

      subscriptions.add(seekChanges.subscribe((SeekBarChangeEvent event) -> {
        if (event instanceof SeekBarStartChangeEvent) {
          seekTracking = true;
        } else if (event instanceof SeekBarStopChangeEvent) {
          seekTracking = false;
        }
      }, (Throwable throwable) -> Logger.logError(getClass().getSimpleName(), "Error in seek change event", throwable)));

      // Only user-made progress changes pass, and debounce waits until 15 ms pass without a new
      // one, so a drag seeks when it pauses rather than on every step.
      subscriptions.add(seekChanges
          .ofType(SeekBarProgressChangeEvent.class)
          .filter(SeekBarProgressChangeEvent::fromUser)
          .debounce(15L, TimeUnit.MILLISECONDS)
          .subscribe((SeekBarProgressChangeEvent seekEvent) -> {
                seekToPosition(seekEvent.progress());
              }, (Throwable throwable) -> {
                Logger.logError(getClass().getSimpleName(), "Error receiving seekbar progress", throwable);
              }));

    }
    if (mCircularProgress != null) {
        // The circular bar seeks on every user change, with no debounce and no tracking flag.
        mCircularProgress.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override public void onProgressChanged(final CircularSeekBar circularSeekBar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    seekToPosition(progress);
                }
            }

            @Override public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }
        });
    }
  }

  /**
   * Seeks on the single scheduler, then updates the elapsed text from whole seconds and the clock
   * from milliseconds without waiting for the next tick.
   */
  private void seekToPosition(final long progress) {
    if (isAdded()) {
      subscriptions.add(Completable.fromAction(() -> {
        MusicPlayer.seek(progress);
      })
          .subscribeOn(Schedulers.single())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(() -> {
              setElapsedText((int) (progress / 1000L));
              updateTimeDisplay(progress);
          }, e -> e.printStackTrace()));
    }
  }

  /**
   * Takes whole seconds, unlike updateProgress, which takes milliseconds.
   */
  private void setElapsedText(final int progress) {
    if (isAdded()) {
      if (elapsedtime != null) {
        elapsedtime.setText(MusicUtils.formatTime(getActivity(), progress));
      }
    }
  }

  /**
   * Removes click and seek listeners and detaches the gesture helper; it reads the bound fields,
   * so it must run before the views are unbound.
   */
  protected void unbindListeners() {
    if (mProgress != null) {
      mProgress.setOnSeekBarChangeListener(null);
    }
    if (mCircularProgress != null) {
        mCircularProgress.setOnSeekBarChangeListener(null);
    }
    if (playPauseWrapper != null) {
      playPauseWrapper.setOnClickListener(null);
    }
    if (playPauseFloating != null) {
        playPauseFloating.setOnClickListener(null);
    }
    if (next != null) {
      next.setOnClickListener(null);
    }
    if (previous != null) {
      previous.setOnClickListener(null);
    }
    if (shuffle != null) {
      shuffle.setOnClickListener(null);
    }
    if (favourite != null) {
      favourite.setOnClickListener(null);
    }
    if (showcaseHelper != null) {
        showcaseHelper.detach();
        showcaseHelper = null;
    }
  }

  /**
   * The order matters: the adapter is detached and subscriptions disposed first so no callback
   * reaches views being released, and unbinding comes last because unbindListeners still reads the
   * bound fields.
   */
  @Override
  public void f() {
    super.f();
    if (recyclerView != null) recyclerView.setAdapter(null);
    // clear() disposes every current subscription but leaves the container usable for later
    // additions.
    subscriptions.clear();
    unregisterBus();
    unbindListeners();
    unbinder.unbind();
  }

  /**
   * Pushes the shared isPlaying flag to whichever play-pause controls exist.
   */
  private void refreshPlayState() {
    if (mPlayPause != null) {
      syncPlayPause(PlaybackBroadcastHandler.isPlaying);
    }
    if (playPauseFloating != null) {
      syncFloatingPlayPause(PlaybackBroadcastHandler.isPlaying);
    }
  }

  /**
   * Sets both bars' maximum to the raw duration and formats the label in whole seconds by integer
   * division, so 215999 formats 215 s.
   */
  private void setMaxProgress(final int duration) {
    if (isAdded()) {
      if (mProgress != null) {
        mProgress.setMax(duration);
      }
      if (mCircularProgress != null) {
          mCircularProgress.setMax(duration);
      }
      if (songduration != null) {
        songduration.setText(
            MusicUtils.formatTime(getActivity(), duration / 1000));
      }
    }
  }

    /**
     * Has three outcomes: a new album loads art twice, once as a bitmap and once into the view;
     * the same album with a different song only calls onAlbumArtUnavailable; the same album and
     * the same song does nothing.
     */
    private void loadAlbumArt(final Song song) {
    if (albumart != null) {
      // currentSongKey is a double, so the long songId is widened for this comparison.
      if (song.albumId == currentSongId) {
        if (song.songId != currentSongKey) {
          onAlbumArtUnavailable();
        }
      } else {
        currentSongId = song.albumId;
        // Glide is given the application context, so the requests follow the application
        // lifecycle; the isAdded checks in the callbacks guard against a detached fragment.
        final Context hostActivity = getActivity().getApplicationContext();
        // A 128x128 bitmap is fetched only to hand to the onAlbumArtLoaded hook.
        Glide.with(hostActivity)
        .load(MusicUtils.getAlbumArtUri(song.albumId)).asBitmap()
        .dontAnimate()
        .override(128, 128)
        .into(new SimpleTarget<Bitmap>() {
                    @Override public void onResourceReady(final Bitmap scaledBitmap, final GlideAnimation<? super Bitmap> transition) {
                        if (BaseNowplayingFragment.this.isAdded()) {
                            onAlbumArtLoaded(scaledBitmap);
                        }
                    }

            @Override public void onLoadStarted(final Drawable placeholder) {
              super.onLoadStarted(placeholder);
              // no need to do anything here.
            }

            // On failure the default art is loaded as a bitmap and passed to the same hook
            // instead.
            @Override public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
              super.onLoadFailed(e, errorDrawable);
              if (BaseNowplayingFragment.this.isAdded() ){
                  Glide.with(BaseNowplayingFragment.this.getActivity().getApplicationContext())
                          .load(R.drawable.ic_music_default_big)
                          .asBitmap()
                          .into(new SimpleTarget<Bitmap>() {
                              @Override public void onResourceReady(final Bitmap fullSizedBitmap, final GlideAnimation<? super Bitmap> transition) {
                                  onAlbumArtLoaded(fullSizedBitmap);
                              }
                          });
              }
            }
          });

        // This second request fills the albumart view, center-cropped, with the default drawable
        // on error. Its listener calls onAlbumArtUnavailable on both success and failure, and
        // returning false lets Glide go on to set the image or the error drawable itself.
        Glide.with(hostActivity)
                .load(MusicUtils.getAlbumArtUri(song.albumId))
                .dontAnimate()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(final Exception e, final Uri model, final Target<GlideDrawable> target, final boolean isFirstResource) {
                        if (BaseNowplayingFragment.this.isAdded()) {
                            onAlbumArtUnavailable();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, final Uri model, final Target<GlideDrawable> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
                        if (BaseNowplayingFragment.this.isAdded()) {
                            onAlbumArtUnavailable();
                        }
                        return false;
                    }
                })
                .error(R.drawable.ic_music_default_big)
                .centerCrop()
            .into(albumart);
      }
    }
  }
    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onAlbumArtUnavailable() {
    }

  /**
   * Loads only while the adapter is empty, so later refresh and play events leave a filled queue
   * alone. Empty results are dropped by the filter. The mapped result carries the new songs in its
   * a field, which replace the adapter's list, and in its b field an object built from a
   * SongDiffCallback over the new and old lists, which is then given the adapter.
   */
  public void loadQueue() {
      if (isAdded() && queueAdapter.getItemCount() <= 0) {
          subscriptions.add(loadSongsObservable()
                  .filter((List<Song> songs) -> songs.size() > 0)
                  .map((List<Song> songs) ->
                          i.a(songs, android.support.v7.e.b_2.a(new SongDiffCallback(songs, queueAdapter.getSongs())))
                  )
                  .subscribe(result -> {
                      queueAdapter.setSongs((List) result.a);
                      ((android.support.v7.e.b_2.b_3) result.b).a(queueAdapter);
                      scrollToCurrentSong();
                  }, e -> e.printStackTrace()));
      }
  }

  /**
   * Reads the current queue index on the single scheduler and scrolls to the row before it;
   * indices 0 and 1 are filtered out, so for index 6 the list scrolls to position 5.
   */
  private void scrollToCurrentSong() {
    subscriptions.add(Single.fromCallable(() -> MusicPlayer.getCurrentIndex())
        .filter((Integer index) -> {
          return index > 1;
        })
        .subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Integer index) -> {
          recyclerView.scrollToPosition(index - 1);
        }, e -> e.printStackTrace()));
  }

  /**
   * Animates only when the button's state differs from isPlaying, so repeated relay events do not
   * replay the animation.
   */
  public void syncPlayPause(boolean isPlaying) {
    if (isPlaying) {
      if (!mPlayPause.isPlayed()) {
        mPlayPause.setPlayed(true);
        mPlayPause.animateChange();
      }
    } else {
      if (mPlayPause.isPlayed()) {
        mPlayPause.setPlayed(false);
        mPlayPause.animateChange();
      }
    }
  }

  /**
   * Sets the floating icon from the given flag.
   */
  public void syncFloatingPlayPause(boolean isPlaying) {
    if (isPlaying) {
      playPauseDrawable.showPauseIcon(false);
    } else {
      playPauseDrawable.showPlayIcon(false);
    }
  }

  /**
   * Reloads the queue when the layout has a list; loadQueue still skips the load if the adapter
   * already holds songs.
   */
  @Override
  public void onRefresh() {
    if (recyclerView != null) loadQueue();
  }

  @Override
  public void onMediaStopped() {

  }

  @Override
  public void onMediaPlayed() {
    if (recyclerView != null) loadQueue();
  }

  @Override
  public void onPlaylistChanged() {

  }

  /**
   * The host must be a BaseActivity, or the cast throws ClassCastException; unregisterBus, called
   * from f(), has the same requirement.
   */
  public void registerBus() {
    ((BaseActivity) getActivity()).addRefreshable(this);
  }

  public void unregisterBus() {
    ((BaseActivity) getActivity()).removeRefreshable(this);
  }

  public void onAlbumArtLoaded(final Bitmap bitmap) {}

  /**
   * Runs a 400 ms animation from the old digit to the new one; an InvalidParameterException from
   * creating the animator is logged and the digit is left unanimated.
   */
  public void animateDigit(final TimelyView timelyView, final int startValue, final int endValue) {
    try {
      ObjectAnimator animator = timelyView.createDigitAnimator(startValue, endValue);
      animator.setDuration(400);
      animator.start();
    } catch (InvalidParameterException e) {
      e.printStackTrace();
    }
  }

  /**
   * Animates and records the new digit only when it differs from the stored one; the other four
   * setters follow the same pattern for their own slots.
   */
  public void setHourTens(final int tens) {
    if (tens != timelyDigits[0]) {
      animateDigit(timelyView11, timelyDigits[0], tens);
      timelyDigits[0] = tens;
    }
  }

  public void setMinuteTens(final int tens) {
    if (tens != timelyDigits[1]) {
      animateDigit(timelyView12, timelyDigits[1], tens);
      timelyDigits[1] = tens;
    }
  }

  public void setMinuteOnes(final int ones) {
    if (ones != timelyDigits[2]) {
      animateDigit(timelyView13, timelyDigits[2], ones);
      timelyDigits[2] = ones;
    }
  }

  public void setSecondTens(final int tens) {
    if (tens != timelyDigits[3]) {
      animateDigit(timelyView14, timelyDigits[3], tens);
      timelyDigits[3] = tens;
    }
  }

  public void setSecondOnes(final int ones) {
    if (ones != timelyDigits[4]) {
      animateDigit(timelyView15, timelyDigits[4], ones);
      timelyDigits[4] = ones;
    }
  }

  /**
   * When gestures are enabled in preferences, a swipe down on the given container finishes the
   * host activity; the listener is kept in showcaseHelper so unbindListeners can detach it.
   */
  protected void showHelpOverlay(final View rootContainer) {
    final AppPreferences appPreferences = AppPreferences.getInstance(rootContainer.getContext());
    if (appPreferences.areGesturesEnabled()) {
      showcaseHelper = new GestureTouchListener() {
        @Override public void onSwipeDown() {
          BaseNowplayingFragment.this.getActivity().finish();
        }
      };
      showcaseHelper.attach(rootContainer);
    }
  }

    /**
     * Reads the queue on the single scheduler and delivers it on the main thread, so the map and
     * subscribe steps in loadQueue also run on the main thread.
     */
    public Single<List<Song>> loadSongsObservable() {
        return Single.fromCallable(() -> {
            return QueueSongs.getSongs(getActivity());
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
    }

}

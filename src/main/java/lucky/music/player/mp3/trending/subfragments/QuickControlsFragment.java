/*
 * Shows a compact now-playing bar with play/pause, next, previous, a queue toggle and a seek bar,
 * fed by relays on PlaybackBroadcastHandler and by a position ticker. Method a inflates and binds
 * the views, wires click handlers that run MusicPlayer calls on BackgroundExecutor, and subscribes
 * to play-state, song, speed and position streams, all held in one CompositeDisposable. Each song
 * event updates the titles, the progress maximum and the album art, and the Glide load for that
 * art hands its bitmap to a BlurTask for the blurred backdrop. Method f clears the subscriptions,
 * detaches the listeners and then releases the bindings, so a view created again starts fresh.
 */
package lucky.music.player.mp3.trending.subfragments;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.activities.BaseActivity;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.fragments.QueueFragment;
import lucky.music.player.mp3.trending.listeners.Refreshable;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.ProgressTicker;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.GestureTouchListener;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;
import lucky.music.player.mp3.trending.utils.BlurUtils;
import lucky.music.player.mp3.trending.utils.Logger;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.widgets.PlayPauseButton;

import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Registers itself with the hosting BaseActivity as a Refreshable while its view exists. Of the
 * four Refreshable callbacks overridden here, only onAlbumArtChanged does any work.
 */
public class QuickControlsFragment extends Fragment implements Refreshable {

    /**
     * Its alpha follows the speedRelay percentage, and applyThemeColors sets its background to the
     * theme colour.
     */
    @BindView(R.id.topContainer)
    View topContainer = null;
    /**
     * Faded to 1 - percentage and set to GONE once nearly transparent, so the compact controls
     * vanish as topContainer becomes opaque.
     */
    @BindView(R.id.quick_controls_frame)
    View quickControlFrame;
    /**
     * Non-interactive bar that takes every position update, even while the user drags mSeekBar.
     */
    @BindView(R.id.song_progress_normal)
    ProgressBar mProgress;
    /**
     * Draggable bar; updateProgress skips it while isSeeking is true, so incoming positions don't
     * pull the thumb away during a drag.
     */
    @BindView(R.id.song_progress)
    SeekBar mSeekBar;
    /**
     * The expanded listener toggles its played flag; updatePlayPauseState animates it only when
     * that flag differs from PlaybackBroadcastHandler.isPlaying.
     */
    @BindView(R.id.playpause)
    PlayPauseButton mPlayPauseExpanded;
    @BindView(R.id.play_pause)
    ImageView mPlayPause;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.song_title)
    TextView mTitleExpanded;
    @BindView(R.id.artist)
    TextView mArtist;
    @BindView(R.id.song_artist)
    TextView mArtistExpanded;
    @BindView(R.id.album_art_nowplayingcard)
    ImageView mAlbumArt;
    @BindView(R.id.blurredAlbumart)
    ImageView mBlurredArt;
    @BindView(R.id.iv_open_play_queue)
    ImageView mPlayQueue;
    /**
     * This wrapper, not mPlayPauseExpanded itself, receives the expanded play/pause clicks.
     */
    @BindView(R.id.playpausewrapper)
    View playPauseWrapperExpanded;
    @BindView(R.id.previous)
    MaterialIconView previous;
    @BindView(R.id.next)
    MaterialIconView next;
    /**
     * Set only when the full-player gesture preference is on; otherwise it stays null and
     * unbindListeners skips detach.
     */
    GestureTouchListener fullPlayerListener = null;

    private Unbinder unbinder;
    private View rootView;
    /**
     * Holds every stream subscription, including the per-seek Completables. clear() in f disposes
     * them but leaves the container usable when the next view subscribes again.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Last song from songRelay. It is null until the first emission, which keeps
     * refreshPositionOnSongChange from running for that first song.
     */
    protected Song currentSong;

    /**
     * True between a seek bar start event and stop event; written and read only on the main
     * thread.
     */
    private boolean isSeeking;
    /**
     * Album whose art was last requested for mAlbumArt; loadAlbumArt compares against it to skip
     * reloads. f resets it to 0.
     */
    private long currentAlbumId;

    /**
     * Every click handler returns early unless isAdded() holds. The icon is chosen from the play flag as
     * it stood before the toggle. playOrPause runs on BackgroundExecutor, not on the calling
     * thread.
     */
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded()){
                return;
            }

            if (PlaybackBroadcastHandler.isPlaying) {
                Analytics.logEvent(getActivity(), "主界面小播放器", "暂停", "");
                // The icon changes at once. playStateRelay later calls updatePlayPauseState, which
                // sets it again from the real state.
                mPlayPause.setImageResource(R.drawable.ic_play);
            } else {
                Analytics.logEvent(getActivity(), "主界面小播放器", "播放", "");
                mPlayPause.setImageResource(R.drawable.ic_pause);
            }

            BackgroundExecutor.execute(() -> {
                MusicPlayer.playOrPause();
            });
        }
    };

    private View.OnClickListener expandedPlayPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded()){
                return;
            }
            // This branch follows the button's own played flag, not
            // PlaybackBroadcastHandler.isPlaying, so the two buttons can disagree until
            // playStateRelay makes updatePlayPauseState align them.
            if (!mPlayPauseExpanded.isPlayed()) {
                Analytics.logEvent(getActivity(), "主界面小播放器", "播放", "");
                mPlayPauseExpanded.setPlayed(true);
                mPlayPauseExpanded.animateChange();
            } else {
                Analytics.logEvent(getActivity(), "主界面小播放器", "暂停", "");
                mPlayPauseExpanded.setPlayed(false);
                mPlayPauseExpanded.animateChange();
            }


            // Sends the same toggle as the compact button; the animation above runs before
            // playback actually changes.
            BackgroundExecutor.execute(() -> {
                MusicPlayer.playOrPause();
            });
        }
    };

    private View.OnClickListener queueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded()){
                return;
            }

            Analytics.logEvent(getActivity(), "主界面小播放器", "队列", "");
            // Toggles the queue screen: if the top back-stack entry is named QueueFragment, the
            // click pops it; otherwise a new QueueFragment is added.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            // With an empty back stack, index is 0 and the pop check is skipped, so a queue is
            // always opened.
            int index = fm.getBackStackEntryCount();
            if (index > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(index - 1);
                if ("QueueFragment".equals(entry.getName())) {
                    // the most recent backstack is the same fragment, so pop
                    try {
                        fm.popBackStack();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    return;
                }
            }

            // Each open creates a new instance; no earlier QueueFragment is reused.
            QueueFragment queueFragment = new QueueFragment();
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Whatever sits in fragment_container is hidden in the same transaction. That
            // transaction is recorded under "QueueFragment", the name the check above looks for.
            Fragment searchFragment = fm.findFragmentById(R.id.fragment_container);
            try {
                if (searchFragment != null) {
                    ft.hide(searchFragment);
                }
                // commitAllowingStateLoss lets the commit go through even after the activity state
                // was saved, though the change may then be lost on restore.
                ft.add(R.id.fragment_container, queueFragment).addToBackStack("QueueFragment").commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Most recent BlurTask started. It is cancelled before a replacement starts and in f, and the
     * task clears it when it finishes while still current.
     */
    private AsyncTask blurTask = null;


    /**
     * Updates the song progress and the view if it is not being seeked
     *
     * @param pos the new progress value
     */
    private void updateProgress(int pos) {
        // Position callbacks arrive on the main thread; this guard drops any that land once the
        // fragment is no longer added.
        if (!isAdded()){
            return;
        }

        mProgress.setProgress(pos);
        if (!isSeeking) {
            mSeekBar.setProgress(pos);
        }
    }

    /**
     * Inflates the layout without attaching it to container, binds the fields, attaches the
     * handlers and subscribes to the playback streams. Returns the inflated view; bindSeekBar and
     * every subscription below need the bound views.
     */
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        // Must run before any field use below; the returned Unbinder is released once, in f.
        unbinder = ButterKnife.bind(this, v);
        rootView = v;

        mPlayPause.setOnClickListener(playPauseClickListener);
        mPlayQueue.setOnClickListener(queueClickListener);
        playPauseWrapperExpanded.setOnClickListener(expandedPlayPauseListener);
        // White is only the starting colour; applyThemeColors later sets the accent colour.
        mPlayPauseExpanded.setColor(Color.WHITE);

        bindSeekBar();

        next.setOnClickListener(view -> {
            if (isAdded()){
                Analytics.logEvent(getActivity(), "主界面小播放器", "下一曲", "");
                BackgroundExecutor.execute(() -> {
                    MusicPlayer.next();
                });
            }
        });

        previous.setOnClickListener(view -> {
            if (isAdded()){
                Analytics.logEvent(getActivity(), "主界面小播放器", "上一曲", "");
                BackgroundExecutor.execute(() -> {
                    MusicPlayer.previous(getActivity(), false);
                });
            }
        });

        // The gesture listener attaches to R.id.root_view inside the inflated layout, not to v
        // itself.
        if (AppPreferences.getInstance(getActivity()).isFullPlayerGestureEnabled()) {
            fullPlayerListener = new GestureTouchListener() {
                @Override
                public void onGesture() {
                   if (!QuickControlsFragment.this.isAdded()){
                       return;
                   }
                    Analytics.logEvent(QuickControlsFragment.this.getActivity(), "主界面小播放器", "进入全屏播放器", "");
                    Navigator.openNowPlaying(QuickControlsFragment.this.getActivity(), false);
                }
            };
            // This local shadows the rootView field, which still holds v.
            View rootView = v.findViewById(R.id.root_view);
            fullPlayerListener.attach(rootView);
        }

        observeProgressTime();

        // Each relay becomes a Flowable that keeps only the newest item under backpressure. It is
        // observed on the main thread because the handlers touch views.
        subscriptions.add(PlaybackBroadcastHandler.playStateRelay
                .toFlowable(BackpressureStrategy.LATEST)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isPlaying -> {
                    // The emitted value is unused; updatePlayPauseState reads
                    // PlaybackBroadcastHandler.isPlaying instead.
                    updatePlayPauseState();
                }, error -> error.printStackTrace()));

        // Subscribe to playing song changes
        subscriptions.add(PlaybackBroadcastHandler.songRelay
                .toFlowable(BackpressureStrategy.LATEST)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> {
                    // The position refresh runs only when a known song changes to a different id.
                    // The first song, and a repeat of the same id, skip it.
                    if (currentSong != null && currentSong.id != song.id) {
                        refreshPositionOnSongChange();
                    }
                    currentSong = song;
                    mTitle.setText(song.title);
                    mArtist.setText(song.artistName);
                    mTitleExpanded.setText(song.title);
                    mArtistExpanded.setText(song.artistName);
                    // loadAlbumArt decides for itself whether the art needs reloading.
                    loadAlbumArt(song);
                    // song.duration becomes the max of both bars, so positions must be in the same
                    // unit as the duration.
                    setMaxProgress(song.duration);
                }, error -> error.printStackTrace()));

        subscriptions.add(PlaybackBroadcastHandler.speedRelay
                .toFlowable(BackpressureStrategy.LATEST)
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((percentage) -> {
                    // Example: with topContainer at 0.8 and a percentage of 0.5, the alpha is
                    // falling, so a hidden quickControlFrame is made visible before its alpha
                    // rises to 0.5.
                    if (topContainer.getAlpha() > percentage && !quickControlFrame.isShown()) {
                        quickControlFrame.setVisibility(View.VISIBLE);
                    }
                    topContainer.setAlpha(percentage);

                    float oldAlpha = quickControlFrame.getAlpha();

                    quickControlFrame.setAlpha(1 - percentage);
                    // Hidden only when its alpha is below 0.0001 and has just dropped. A
                    // percentage of 1 after a lower value sets alpha 0 and hides it; a repeated 1
                    // leaves oldAlpha at 0 and changes nothing.
                    if (quickControlFrame.getAlpha() < 0.0001 && oldAlpha > quickControlFrame.getAlpha() && quickControlFrame.isShown()) {
                        quickControlFrame.setVisibility(View.GONE);
                    }
                }, error -> error.printStackTrace()));

        // Register with the activity for state callbacks
        ((BaseActivity) getActivity()).addRefreshable(this);

        return v;
    }

    /**
     * Reads the position on the io scheduler and applies it only when playback is not running.
     * filter turns the Single into a Maybe, so while playing it completes without calling
     * updateProgress.
     */
    private void refreshPositionOnSongChange() {
        subscriptions.add(
                Single.fromCallable(() -> {
                    return MusicPlayer.getPosition();
                })
                        .filter(pos -> {
                            return !MusicPlayer.isPlaying();
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(pos -> updateProgress(pos.intValue()), error -> error.printStackTrace())
        );
    }

    /**
     * Subscribes to the ProgressTicker position stream, keeps only the latest value if the main
     * thread falls behind, and passes each value to updateProgress.
     */
    private void observeProgressTime() {
        subscriptions.add(
                ProgressTicker.getInstance().getPositionTicker().onBackpressureLatest()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                (pos) -> {
                                    updateProgress(pos.intValue()); },
                                error -> {
                                    Logger.error("QueueFragment", "PlayerPresenter: Error refreshing time text", error); }));
    }

    /**
     * Called once per view from a. Both subscriptions go into subscriptions, so f ends them along
     * with the rest.
     */
    private void bindSeekBar() {
        if (mSeekBar != null) {
            // One stream is subscribed twice. The first subscription tracks start and stop events
            // for isSeeking. The second handles only progress events for which fromUser() holds.
            Flowable<SeekBarChangeEvent> seekChanges = RxSeekBar.changeEvents(mSeekBar)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();

            subscriptions.add(seekChanges.subscribe(seekBarChangeEvent -> {
                        if (seekBarChangeEvent instanceof SeekBarStartChangeEvent) {
                            isSeeking = true;
                        } else if (seekBarChangeEvent instanceof SeekBarStopChangeEvent) {
                            isSeeking = false;
                        }
                    },
                    error -> Logger.error(getClass().getSimpleName(), "Error in seek change event", error)
            ));
            // Each accepted progress value calls MusicPlayer.seek off the calling thread and then
            // passes the same value to seekToPosition. The debounce(15L, MILLISECONDS) step sits between
            // the filter and the seek.
            subscriptions.add(seekChanges
                    .ofType(SeekBarProgressChangeEvent.class)
                    .filter(seekBarProgress -> seekBarProgress.fromUser())
                    .debounce(15L, TimeUnit.MILLISECONDS)
                    .subscribe(
                            seekBarProgress -> subscriptions.add(
                                    Completable.fromAction(() -> MusicPlayer.seek(seekBarProgress.progress()))
                                            .subscribeOn(Schedulers.single())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(() -> seekToPosition(seekBarProgress.progress()),
                                                    error -> error.printStackTrace())),
                            error -> Logger.error(getClass().getSimpleName(), "Error receiving seekbar progress", error))
            );
        }
    }

    /**
     * Does nothing unless isAdded() holds. mProgress is updated only after the seek call completes.
     */
    private void seekToPosition(int pos) {
        if (isAdded()) {
            // Uses the same single-thread scheduler as bindSeekBar, so this seek runs after the
            // one that triggered it.
            subscriptions.add(Completable.fromAction(() -> MusicPlayer.seek(pos))
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> mProgress.setProgress(pos),
            error -> error.printStackTrace()));
        }
    }

    /**
     * Applies the theme colours once the view exists; d applies them again later.
     */
    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        applyThemeColors();
    }

    /**
     * Must run while the views are still bound, because it touches them. The click listener fields
     * stay, so a view created again by this fragment gets them back.
     */
    private void unbindListeners() {
        ((BaseActivity) getActivity()).removeRefreshable(this);
        mPlayPause.setOnClickListener(null);
        playPauseWrapperExpanded.setOnClickListener(null);
        mPlayQueue.setOnClickListener(null);
        // Clearing the seek bar listener stops the RxSeekBar events that feed bindSeekBar's
        // streams.
        mSeekBar.setOnSeekBarChangeListener(null);
        next.setOnClickListener(null);
        previous.setOnClickListener(null);
        // shutting down the listener
        if (fullPlayerListener != null) {
            fullPlayerListener.detach();
        }
        // Reset so the next call to a builds a new listener only if the preference is still on.
        fullPlayerListener = null;
    }

    @Override
    public void f() {
        // Subscriptions are cleared first so no stream callback reaches a view after unbinder.unbind()
        // nulls it. Binding is released last because unbindListeners still needs the views, and a
        // second unbinder.unbind() throws.
        subscriptions.clear();
        super.f();
        unbindListeners();
        // Cancel a pending blur task
        MusicUtils.cancelTask(blurTask);
        blurTask = null;
        // The next view has no art yet, so it loads the album again.
        currentAlbumId = 0;
        unbinder.unbind();
    }

    /**
     * Both bars share one scale, so the same position value lands at the same place on each.
     */
    private void setMaxProgress(int max) {
        mProgress.setMax(max);
        mSeekBar.setMax(max);
    }

    private void loadAlbumArt(Song currentSong) {
        // Reloads when the album changes or when the album has an entry in playCountsById. The
        // string passed to StringSignature is that count, or empty when there is none.
        if (mAlbumArt != null && (currentSong.albumId != currentAlbumId || PlaybackBroadcastHandler.playCountsById.containsKey(currentSong.albumId))) {
            // Recorded before the load finishes, so another call for the same album does not start
            // a second load unless playCountsById holds that album.
            currentAlbumId = currentSong.albumId;
            // The default art serves as both placeholder and error image.
            final Drawable errorResource = ContextCompat.a(getActivity(), MusicUtils.getDefaultAlbumArtRes(getActivity(), false));
            // The application context ties the request to the application's lifecycle, not to this
            // fragment's.
            Glide.with(getActivity().getApplicationContext())
                    .load(MusicUtils.getAlbumArtUri(currentSong.albumId))
                    .asBitmap()
                    .signature(new StringSignature(PlaybackBroadcastHandler.playCountsById.containsKey(currentSong.albumId) ? "" + PlaybackBroadcastHandler.playCountsById.get(currentSong.albumId) : ""))
                    .placeholder(errorResource)
                    .error(errorResource)
                    .fitCenter()
                    .listener(new RequestListener<android.net.Uri, Bitmap>() {
                @Override
                public boolean onException(Exception e, android.net.Uri uri, Target<Bitmap> target, boolean isFirstResource) {
                    if (QuickControlsFragment.this.isAdded()) {
                        Glide.with(QuickControlsFragment.this.getActivity().getApplicationContext())
                                .load(Integer.valueOf(R.drawable.ic_music_default_big))
                                .asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                if (QuickControlsFragment.this.getActivity() != null) {
                                    // cancelTask is called on the previous task before a new one
                                    // starts, so only one blur is tracked in blurTask.
                                    MusicUtils.cancelTask(blurTask);
                                    blurTask = new BlurTask().executeOnExecutor(MusicUtils.taskExecutor, new Bitmap[]{resource});
                                }
                            }
                        });
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, android.net.Uri model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    if (QuickControlsFragment.this.getActivity() != null) {
                        MusicUtils.cancelTask(blurTask);
                        Log.e("Quick", "resource width:" + resource.getWidth() + ", resource height:" + resource.getHeight());
                        blurTask = new BlurTask().executeOnExecutor(MusicUtils.taskExecutor, new Bitmap[]{resource});
                    }
                    // Returning false keeps Glide's normal handling, which puts the bitmap into
                    // mAlbumArt.
                    return false;
                }
            }).into(mAlbumArt);
        }
    }

    /**
     * Reapplies the play state and the theme colours each time this method runs.
     */
    @Override
    public void d() {
        super.d();
        applyThemeColors();
    }

    /**
     * Style values 1 to 3 map to the bottom_player_theme_bg colours, and any other value keeps
     * white. Style 2 gives bottom_player_theme_bg2; style 0 leaves Color.WHITE.
     */
    private void applyThemeColors() {
        updatePlayPauseState();

        final FragmentActivity activity = getActivity();
        final String themeName = ThemeUtils2.getThemeKey(getActivity());
        int style = com.afollestad.appthemeengine.e.c(getActivity(), themeName);
        // Derived from the same style value; it tints both play/pause controls, the queue icon and
        // both bars below.
        final int accentColor = MusicUtils.getAccentColor(style);
        int topColor = Color.WHITE;

        switch (style) {
            case 1:
                topColor = ContextCompat
                        .c(activity, R.color.bottom_player_theme_bg1);
                break;
            case 2:
                topColor = ContextCompat
                        .c(activity, R.color.bottom_player_theme_bg2);
                break;
            case 3:
                topColor = ContextCompat
                        .c(activity, R.color.bottom_player_theme_bg3);
                break;
        }

        topContainer.setBackgroundColor(topColor);
        mTitle.setTextColor(com.afollestad.appthemeengine.e.i(getActivity(), themeName));
        mArtist.setTextColor(com.afollestad.appthemeengine.e.k(getActivity(), themeName));
        com.afollestad.appthemeengine.c.b_2.a(mPlayPause, accentColor);
        com.afollestad.appthemeengine.c.b_2.a(mPlayQueue, accentColor);
        com.afollestad.appthemeengine.c.b_2.a(mProgress, accentColor);
        com.afollestad.appthemeengine.c.b_2.a(mSeekBar, accentColor, false);
        mPlayPauseExpanded.setColor(accentColor);
    }


    @Override
    public void v_() {
        super.v_();
    }

    @Override
    public void w() {
        super.w();
        // When paused, fetch the current position once
        if (!PlaybackBroadcastHandler.isPlaying) {
            subscriptions.add(
                Single.fromCallable(() -> {
                    return MusicPlayer.getPosition();
                })
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            (pos) -> {
                                updateProgress(pos.intValue());
                            },
                            error -> error.printStackTrace())
            );
        }
    }

    /**
     * Sets both controls from PlaybackBroadcastHandler.isPlaying. The expanded button animates
     * only when its played flag differs, so repeated calls with the same state cause no animation.
     */
    public void updatePlayPauseState() {
        if (PlaybackBroadcastHandler.isPlaying) {
            mPlayPause.setImageResource(R.drawable.ic_pause);

            if (!mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(true);
                mPlayPauseExpanded.animateChange();
            }

        } else {
            mPlayPause.setImageResource(R.drawable.ic_play);

            if (mPlayPauseExpanded.isPlayed()) {
                mPlayPauseExpanded.setPlayed(false);
                mPlayPauseExpanded.animateChange();
            }
        }
    }

    @Override
    public void onPlaylistChanged() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onAlbumArtChanged() {
        if (currentSong != null) {
            loadAlbumArt(currentSong);
        }
    }

    @Override
    public void onLibraryChanged() {

    }

    /**
     * Blurs the loaded art in the background. A null result, from a missing getActivity() or a caught
     * exception, leaves mBlurredArt unchanged.
     */
    private class BlurTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every start of this task passes a one-element Bitmap array.
            return blurBitmap((Bitmap[]) objects);
        }

        @Override
        protected void onPostExecute(Object drawable) {
            // Runs on the main thread, where mBlurredArt may be changed.
            showBlurredArt((Drawable) drawable);
        }

        /**
         * Runs on the background thread; getActivity() is checked because the fragment may detach
         * while the blur runs.
         */
        protected Drawable blurBitmap(Bitmap... resource) {
            Drawable blurredBitmap = null;

            final FragmentActivity activity = getActivity();
            if (activity != null) {
                try {
                    blurredBitmap = BlurUtils.createBlurredDrawable(resource[0], activity, 4, 8, 1996488704);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return blurredBitmap;
        }

        protected void showBlurredArt(Drawable blurredDrawable) {
            if (getActivity() != null && blurredDrawable != null) {
                mBlurredArt.setImageDrawable(blurredDrawable);
            }
            // Clears blurTask only if no newer task has replaced it, so a newer running task stays
            // cancellable.
            if (blurTask == this) {
                blurTask = null;
            }
        }
    }

}

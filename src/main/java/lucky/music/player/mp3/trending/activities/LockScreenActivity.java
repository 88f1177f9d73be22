/*
 * Shows a lock-screen music player over the keyguard, with a clock, song info, transport buttons
 * and a seek bar, and finishes when the full-width drawer is closed, an unlock broadcast arrives
 * or the feature is turned off. onCreate leaves at once if the lock-screen preference is off.
 * Otherwise it sets the window flags, binds the views and then wires Rx streams (position ticker,
 * seek bar events, play state, relayed intents, song changes) into one CompositeDisposable that
 * onDestroy clears. isSeeking is shared between the seek-bar stream and updateProgress. The
 * WeakHandler repeats message 101 to refresh the clock and 103 to replay the slide prompt.
 */
package lucky.music.player.mp3.trending.activities;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxSeekBar;
import com.jakewharton.rxbinding2.widget.SeekBarChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarProgressChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStartChangeEvent;
import com.jakewharton.rxbinding2.widget.SeekBarStopChangeEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.tasks.BackgroundExecutor;
import lucky.music.player.mp3.trending.fragments.PromptToast;
import lucky.music.player.mp3.trending.helpers.WeakHandler;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ProgressTicker;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.Logger;
import lucky.music.player.mp3.trending.widgets.HighLightTextView;

import com.bumptech.glide.Glide;

public class LockScreenActivity extends BaseNoThemeActivity
        implements DrawerLayout.DrawerListener, View.OnClickListener, WeakHandler.Callback, HighLightTextView.PromptListener {

    /**
     * Display width in pixels, read in onCreate before setUpViews uses it to make the drawer panel
     * as wide as the screen.
     */
    int screenWidth;

    /**
     * Weekday, month and day of month in the default locale; timeFormat below gives a 24-hour
     * clock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd", Locale.getDefault());
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Carries this activity's delayed messages; handleMessage dispatches them on msg.what.
     */
    WeakHandler<LockScreenActivity> handler;

    DrawerLayout drawerLayout;

    View drawerPanel;

    TextView timeText;

    TextView dateText;

    TextView titleText;

    TextView artistText;

    TextView positionText;

    TextView durationText;

    HighLightTextView slidePrompt;

    ImageView albumArt;

    ImageView prevButton;

    ImageView playPauseButton;

    ImageView nextButton;

    ImageView popupMenuButton;

    SeekBar seekBar;

    LinearLayout songInfoLayout;

    /**
     * Non-null only while registered, so the null checks make registerUnlockReceiver and
     * unregisterUnlockReceiver safe to call twice.
     */
    private BroadcastReceiver unlockReceiver;

    /**
     * isSeeking is set true on a start event and false on a stop event from the seek bar. While it is
     * true, updateProgress leaves the thumb where the finger put it.
     */
    private boolean isSeeking;
    /**
     * Set true when the play/pause button is clicked.
     */
    private boolean userToggled;
    /**
     * Holds the album id of the last art load, not a song id; updateAlbumArt compares against it
     * so consecutive songs from one album keep the loaded image.
     */
    private long lastSongId;

    /**
     * Holds every subscription made here, including the per-seek Completables, so one clear in
     * onDestroy disposes them all.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentView leaves every view field null; onDestroy still runs and
        // copes because seekBar and unlockReceiver are null-checked and clearing an empty
        // CompositeDisposable does nothing.
        if (!AppPreferences.getInstance(this).isLockScreenEnabled()) {
            finish();
            return;
        }

        // SHOW_WHEN_LOCKED draws the window above the keyguard, DISMISS_KEYGUARD lets a non-secure
        // keyguard be dismissed, and FULLSCREEN hides the status bar.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // A transparent background lets whatever lies behind show through as the drawer slides
        // shut.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_lock_screen_drawer);

        // Created before setUpViews, because updateDateAndTime posts message 101 on this handler.
        handler = new WeakHandler<>(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        bindViews();
        setUpViews();

        registerUnlockReceiver();

        // Positions arrive in milliseconds; the UI is updated on the main thread.
        subscriptions.add(ProgressTicker.getInstance().getPositionTicker()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                    updateProgress(progress);
                }, throwable -> {
                    Logger.error("LockScreenActivity", "PlayerPresenter: Error refreshing time text", throwable);
                }));
        // While paused, a single read of the player position seeds the seek bar and position text
        // once.
        if (!PlaybackBroadcastHandler.isPlaying) {
            subscriptions.add(Single.fromCallable(() -> MusicPlayer.getPosition())
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pos -> {
                        updateProgress(pos);
                    }, throwable -> throwable.printStackTrace()));
        }

        if (seekBar != null) {
            // One seek-bar event stream feeds two subscriptions. One toggles isSeeking. The other
            // turns the user's progress events into a seek to position.progress().
            final Flowable<SeekBarChangeEvent> seekEvents = RxSeekBar.changeEvents(seekBar)
                    .toFlowable(BackpressureStrategy.LATEST)
                    .ofType(SeekBarChangeEvent.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .share();
            subscriptions.add(seekEvents.subscribe(event -> {
                if (event instanceof SeekBarStartChangeEvent) {
                    isSeeking = true;
                } else if (event instanceof SeekBarStopChangeEvent) {
                    isSeeking = false;
                }
            }, throwable -> Logger.error(getClass().getSimpleName(), "Error in seek change event", throwable)));
            // Only user-driven changes cause a seek: updateProgress calls setProgress, which also
            // emits progress events, but fromUser is false for those, so ticker updates never feed
            // back into seeks. debounce keeps only the last event of a burst arriving within 15 ms
            // during a drag.
            subscriptions.add(seekEvents.ofType(SeekBarProgressChangeEvent.class)
                    .filter(SeekBarProgressChangeEvent::fromUser)
                    .debounce(15L, TimeUnit.MILLISECONDS)
                    .subscribe(position -> {
                        // The seek runs on the single scheduler, off the main thread, and the
                        // position text is updated only after it completes. The inner disposable
                        // joins subscriptions so onDestroy also cancels a seek still in flight.
                        subscriptions.add(Completable.fromAction(() -> MusicPlayer.seek(position.progress()))
                                .subscribeOn(Schedulers.single())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> updateSongPosition(position.progress()),
                                        throwable -> throwable.printStackTrace()));
                    }, throwable -> Logger.error(getClass().getSimpleName(), "Error receiving seekbar progress", throwable)));
        }

        // distinctUntilChanged drops repeats of the same state; updatePlayPauseIcon then reads
        // PlaybackBroadcastHandler.isPlaying, not the emitted value.
        subscriptions.add(PlaybackBroadcastHandler.playStateRelay.distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action -> {
                    updatePlayPauseIcon();
                }, throwable -> {
                    throwable.printStackTrace();
                }));


        // Both run after bindViews because their callbacks write to the bound views.
        subscribeToPlayerEvents();
        subscribeToSongChanges();
    }

    /**
     * The lambda registered on the builder is the only path to disableLockScreen.
     */
    private void showDisableConfirmDialog() {
        com.afollestad.materialdialogs.f.a_2 builder = new com.afollestad.materialdialogs.f.a_2(this);
        builder.a(R.string.lock_screen_disable_confirm)
                .b(R.string.enable_lock_screen_tip)
                .d(R.string.dialog_cancel)
                .c(R.string.lock_screen_turn_off)
                .a((dialog, which) -> disableLockScreen());
        builder.c();
    }

    /**
     * Persists the off setting, so later launches finish at the check in onCreate, and then closes
     * this screen.
     */
    private void disableLockScreen() {
        Analytics.logEvent(this, "锁屏播放器", "关闭锁屏", "");
        AppPreferences.getInstance(this).disableLockScreen();
        finish();
    }

    /**
     * init is called before subscribing to intentRelay. Each relayed intent is dispatched on its
     * action: metachanged and playstatechanged both go to onMetaChanged, and trackerror shows a
     * toast built from the trackname extra.
     */
    private void subscribeToPlayerEvents() {
        PlaybackBroadcastHandler.init();
        subscriptions.add(PlaybackBroadcastHandler.intentRelay
                .toFlowable(BackpressureStrategy.LATEST)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    String action = intent.getAction();
                    Log.e("BaseActivity", "receive action:" + action);
                    if (action.equals("lucky.music.player.mp3.trending.metachanged")) {
                        onMetaChanged();
                    } else if (action.equals("lucky.music.player.mp3.trending.playstatechanged")) {
                        onMetaChanged();
                    } else if (action.equals("lucky.music.player.mp3.trending.refresh")) {
                        onRefresh();
                    } else if (action.equals("lucky.music.player.mp3.trending.playlistchanged")) {
                        onPlaylistChanged();
                    } else if (action.equals("lucky.music.player.mp3.trending.trackerror")) {
                        PromptToast.makeToast(this, getString(R.string.error_playing_track,
                                intent.getStringExtra("trackname")), false, 0).show2();
                    }
                }, throwable -> Logger.error("LockScreenActivity", "PlayerPresenter: Error sending broadcast", throwable)));
    }

    /**
     * position is in milliseconds and is cut to whole seconds before formatting; for example,
     * 83500 becomes 83.
     */
    private void updateSongPosition(int position) {
        String playBackTime = MusicUtils.formatDuration(this, position / 1000);
        positionText.setText(playBackTime);
    }

    /**
     * Any broadcast with the app's user_present action finishes this screen.
     */
    private void registerUnlockReceiver() {
        if (unlockReceiver == null) {
            unlockReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            registerReceiver(unlockReceiver, new IntentFilter("lucky.music.player.mp3.trending.user_present"));
        }
    }

    /**
     * Reset to null so a repeated call does nothing.
     */
    private void unregisterUnlockReceiver() {
        if (unlockReceiver != null) {
            unregisterReceiver(unlockReceiver);
            unlockReceiver = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPageView(this, "锁屏播放页面");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every stream before the views go away, so no late callback writes to a
        // destroyed activity.
        subscriptions.clear();
        if (seekBar != null) {
            seekBar.setOnTouchListener(null);
        }
        seekBarTouchListener = null;

        unregisterUnlockReceiver();
    }

    /**
     * Must follow setContentView; the ids belong to activity_lock_screen_drawer.
     */
    private void bindViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerPanel = findViewById(R.id.drawer);

        timeText = (TextView) findViewById(R.id.tv_time);
        dateText = (TextView) findViewById(R.id.tv_date);
        albumArt = (ImageView) findViewById(R.id.iv_album_art);
        songInfoLayout = (LinearLayout) findViewById(R.id.ll_song_info);
        titleText = (TextView) findViewById(R.id.tv_song_title);
        artistText = (TextView) findViewById(R.id.tv_song_artist);

        prevButton = (ImageView) findViewById(R.id.iv_btn_pre);
        playPauseButton = (ImageView) findViewById(R.id.iv_btn_play_pause);
        nextButton = (ImageView) findViewById(R.id.iv_btn_next);
        positionText = (TextView) findViewById(R.id.tv_song_position);
        durationText = (TextView) findViewById(R.id.tv_song_duration);
        seekBar = (SeekBar) findViewById(R.id.sb_song_progress);
        slidePrompt = (HighLightTextView) findViewById(R.id.htv_slide_prompt);
        popupMenuButton = (ImageView) findViewById(R.id.iv_popup_menu);

    }

    /**
     * The drawer starts open so the player panel is visible; swiping it closed reaches
     * onDrawerClosed, which finishes the activity. Title and artist stay blank until the song
     * relay emits.
     */
    private void setUpViews(){
        drawerLayout.openDrawer(Gravity.RIGHT | Gravity.END);
        drawerLayout.addDrawerListener(this);
        drawerPanel.getLayoutParams().width = screenWidth;

        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        popupMenuButton.setOnClickListener(this);

        seekBar.setOnTouchListener(seekBarTouchListener);
        seekBar.setThumb(VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_progress, null));

        titleText.setText("");
        artistText.setText("");

        slidePrompt.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(getResources(), R.drawable.ic_lock_slide, null), null, null, null);
        showSlidePrompt();
        updateDateAndTime();
    }

    /**
     * Keeps horizontal drags on the seek bar from moving the drawer: on DOWN the parent is told
     * not to intercept, and on UP it may intercept again.
     */
    private View.OnTouchListener seekBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // disable swiping
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // enable swiping
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }

            // Returning true means the framework will not call onTouchEvent itself, so it is
            // called here to keep the thumb moving.
            v.onTouchEvent(event);
            return true;
        }
    };

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Closing the full-width drawer acts as slide-to-unlock; the prompt animation is stopped
     * before finishing.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        Analytics.logEvent(this, "锁屏播放器", "Slide to unlock", "");
        slidePrompt.stopHighlight();
        finish();
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
    }

    /**
     * Codes handled: 101 refreshes the clock, 103 restarts the slide prompt and 8192 finishes the
     * activity.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 101:
                updateDateAndTime();
                break;
            case 103:
                showSlidePrompt();
                break;
            case 8192:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Skips queuing if a message with the same code is already pending, so each code has at most
     * one pending message.
     */
    private void sendDelayedMessage(int what, long delay) {
        if (!handler.hasMessages(what)) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    /**
     * Reposts 101 on each run, so the clock refreshes about every 500 ms and a minute change
     * appears within half a second.
     */
    private void updateDateAndTime() {
        Date currDate = new Date();
        dateText.setText(dateFormat.format(currDate));
        timeText.setText(timeFormat.format(currDate));

        sendDelayedMessage(101, 500);
    }

    /**
     * While the user drags, the thumb stays put but the position text still follows playback.
     */
    private void updateProgress(long position) {
        if (seekBar != null) {
            if (!isSeeking) {
                seekBar.setProgress((int) position);
            }
            positionText.setText(MusicUtils.formatDuration(this, position/1000));
        }
    }

    private void showSlidePrompt() {
        slidePrompt.startHighlight(HighLightTextView.Direction.RIGHT, this);
    }

    private void updatePlayPauseIcon() {
        if (PlaybackBroadcastHandler.isPlaying) {
            playPauseButton.setImageResource(R.drawable.ic_lock_pause);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_lock_play);
        }
    }

    /**
     * For each song, the seek bar max is set to the duration in milliseconds, so the ticker's
     * millisecond positions map directly onto the bar.
     */
    private void subscribeToSongChanges() {
        subscriptions.add(PlaybackBroadcastHandler.songRelay
                .toFlowable(BackpressureStrategy.LATEST).onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(song -> {
                    updateAlbumArt(song);
                    updatePlayPauseIcon();
                    layoutTitleAndArtist(song.title, getString(R.string.dashArtistName, song.artistName));

                    long duration = song.duration;
                    durationText.setText(MusicUtils.formatDuration(this, duration/1000));
                    seekBar.setMax((int) duration);
                }, (throwable) -> throwable.printStackTrace()));
    }

    /**
     * The application context is passed to Glide, so the load is not bound to this activity's
     * lifecycle.
     */
    private void updateAlbumArt(Song song) {
        if (song.albumId != lastSongId) {
            lastSongId = song.albumId;
            Glide.with(getApplicationContext())
                    .load(MusicUtils.getAlbumArtUri(song.albumId))
                    .error(R.drawable.ic_music_default_big)
                    .centerCrop()
                    .into(albumArt);
        }
    }

    /**
     * Returns 0 for null or empty text, without measuring.
     */
    private float measureTextWidth(TextView textView, String text) {
        float width = 0;

        TextPaint textPaint = textView.getPaint();

        if (text != null && text.length() > 0) {
            width = textPaint.measureText(text);
        }

        return width;
    }

    /**
     * A width of 0 or less means WRAP_CONTENT. Null or empty text only clears the view and leaves
     * its layout params as they were.
     */
    private void setTextAndWidth(TextView textView, String text, int width) {
        if (text == null || text.length() <= 0) {
            textView.setText("");
            return;
        }

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (width > 0) {
            layoutParams.width = width;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
    }

    /**
     * Splits the info row between title and artist. With infoWidth 400: title 300 + artist 200 =
     * 500 gives ratio 0.8, so both scale to 240 and 160. Title 350 + artist 100 gives ratio about
     * 0.89, so the artist keeps 100 and the title gets 300. A total of 1000 gives ratio 0.4, so
     * each gets 200. Before layout, getWidth is 0, so ratio is 0, both halves are 0 and both views
     * wrap content.
     */
    private void layoutTitleAndArtist(String title, String artist) {
        int infoWidth = songInfoLayout.getWidth();
        float originTitleWidth = measureTextWidth(titleText, title);
        float originArtistWidth = measureTextWidth(artistText, artist);

        float originTotalWidth = originTitleWidth + originArtistWidth;
        int titleWidth, artistWidth;
        if (originTotalWidth > infoWidth) {
            float ratio = infoWidth / originTotalWidth;

            if (ratio < 0.5f) {
                //both 1/2
                titleWidth = infoWidth / 2;
                artistWidth = infoWidth / 2;
            } else if (ratio > 0.8f) {
                //artist keeps its width, title takes the rest
                titleWidth = (int) (infoWidth - originArtistWidth);
                artistWidth = (int) originArtistWidth;
            } else {
                //title, artist by ratio
                titleWidth = (int) (ratio * originTitleWidth);
                artistWidth = (int) (ratio * originArtistWidth);
            }

        } else {
            //title, artist wrap content
            titleWidth = 0;
            artistWidth = 0;
        }

        setTextAndWidth(titleText, title, titleWidth);
        setTextAndWidth(artistText, artist, artistWidth);
    }

    /**
     * Next is called on the main thread, while play/pause and previous run on BackgroundExecutor;
     * each click is logged to Analytics first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_next:
                Analytics.logEvent(this, "锁屏播放器", "下一曲", "");
                MusicPlayer.next();
                break;
            case R.id.iv_btn_play_pause:
                if (PlaybackBroadcastHandler.isPlaying) {
                    Analytics.logEvent(this, "锁屏播放器", "暂停", "");
                } else {
                    Analytics.logEvent(this, "锁屏播放器", "播放", "");
                }
                userToggled = true;
                BackgroundExecutor.execute(() -> {
                    MusicPlayer.playOrPause();
                });
                break;
            case R.id.iv_btn_pre:
                Analytics.logEvent(this, "锁屏播放器", "上一曲", "");
                BackgroundExecutor.execute(() -> {
                    MusicPlayer.previous(this, true);
                });
                break;
            case R.id.iv_popup_menu:
                Analytics.logEvent(this, "锁屏播放器", "更多", "");
                showDisableConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Replays the highlight 800 ms after it ends, with at most one replay pending.
     */
    @Override
    public void onPromptFinished() {
        if (!handler.hasMessages(103)) {
            handler.sendEmptyMessageDelayed(103, 800);
        }
    }
}

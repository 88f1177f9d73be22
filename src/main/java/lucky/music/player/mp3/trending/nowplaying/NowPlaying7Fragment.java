/*
 * Full-screen now-playing screen that shows a blurred copy of the album art and swaps the square
 * album area with a timed ad card. Manager events, art callbacks and timers call showAd and
 * hideAd, which flip between mAlbumLayout and mAdLayout and rebind the close button. While the ad
 * shows, the button hides it; after a timed hide, it brings the ad back. adShowing, hideTimer and
 * adDisposables hold the shared ad state, and the blur runs separately in BlurArtTask on
 * MusicUtils.executor.
 */
package lucky.music.player.mp3.trending.nowplaying;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.TimedCoverAdManager;
import lucky.music.player.mp3.trending.ads2.AdConfigReader;
import lucky.music.player.mp3.trending.activities.EqualizerActivity;
import lucky.music.player.mp3.trending.activities.QueueActivity;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.BlurUtils;
import lucky.music.player.mp3.trending.utils.MusicUtils;

import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 全屏播放样式
 */
public class NowPlaying7Fragment extends BaseNowplayingFragment {
    /**
     * Layout-change subscription that disposes itself after its first run; it is kept in a field
     * so its own callback can reach it.
     */
    Disposable blurSubscription;

    /**
     * Current click handler on closeButton; it is replaced each time the button switches between
     * hiding and re-showing the ad.
     */
    Disposable closeSubscription;

    @BindView(R.id.album_art_blurred)
    ImageView mBlurredArt;
    @BindView(R.id.play_queue)
    ImageView mPlayQueueButton;
    @BindView(R.id.equalizer)
    ImageView mEqualizerButton;
    @BindView(R.id.ad_wrap)
    ViewGroup mAdLayout;
    @BindView(R.id.ad_close)
    ImageView closeButton;
    @BindView(R.id.album_art_wrap)
    ViewGroup mAlbumLayout;

    /**
     * True from a successful manager.showAd until hideAd; showAd returns early while it is set, so
     * the ad is not shown twice.
     */
    private boolean adShowing;

    /**
     * Pending BlurArtTask, or null once it has delivered; it is cancelled before a new one starts
     * and in f().
     */
    private AsyncTask blurTask = null;
    /**
     * Timer that hides the ad when its remaining show time runs out; null when none is pending.
     */
    private Disposable hideTimer;

    /**
     * Close-button timers for the current ad state; cleared on every show or hide, so a timer from
     * the previous state cannot change the button.
     */
    private CompositeDisposable adDisposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        registerBus();
        showHelpOverlay(mBlurredArt);

        // throttleFirst drops further clicks for 500 ms after one is accepted, so a double tap
        // opens QueueActivity only once; isAdded guards against a detached fragment.
        subscriptions.add(RxView.clicks(mPlayQueueButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(it -> {
                    if (isAdded()) {
                        Analytics.logEvent(getActivity(), "全屏播放器点击情况", "队列", "");
                        getActivity().startActivity(new Intent(getActivity(), QueueActivity.class));
                    }
                }, Throwable::printStackTrace)
        );

        subscriptions.add(RxView.clicks(mEqualizerButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(it -> {
                    if (isAdded()) {
                        Analytics.logEvent(getActivity(), "全屏播放器点击情况", "均衡器", "");
                        getActivity().startActivity(new Intent(getActivity(), EqualizerActivity.class));
                    }
                }, Throwable::printStackTrace)
        );

        // LOADED tries to show the ad, and showAd makes its own checks. CLICKED hides the ad with
        // no skip timer, and any other event is ignored.
        subscriptions.add(TimedCoverAdManager.getInstance().eventSubject.subscribeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            switch (it) {
                case LOADED:
                    showAd();
                    break;
                case CLICKED:
                    hideAd(false);
                    break;
                default:
                    break;
            }
        }, Throwable::printStackTrace));


        // Sizes the album and ad containers once, then stops listening
        blurSubscription = RxView.layoutChanges(mAlbumLayout).debounce(30, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(it -> {
            // The square edge is 80% of the parent's smaller side: a 1080 x 1600 parent gives
            // min(864, 1280) = 864. Both the album and ad containers get this size, so the flip
            // swaps views of equal size.
            RelativeLayout parent = (RelativeLayout) mAlbumLayout.getParent();
            int w = parent.getMeasuredWidth();
            int h = parent.getMeasuredHeight();
            float radio = 0.8f;
            int edge = Math.min((int) (w * radio), (int) (h * radio));

            RelativeLayout.LayoutParams albumLayoutParams = (RelativeLayout.LayoutParams) mAlbumLayout.getLayoutParams();
            albumLayoutParams.width = edge;
            albumLayoutParams.height = edge;
            mAlbumLayout.setLayoutParams(albumLayoutParams);

            RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) mAdLayout.getLayoutParams();
            adLayoutParams.width = edge;
            adLayoutParams.height = edge;
            mAdLayout.setLayoutParams(adLayoutParams);

            // Disposing here means later layout changes, including those caused by the
            // setLayoutParams calls above, do not resize again.
            blurSubscription.dispose();
        }, Throwable::printStackTrace);
        subscriptions.add(blurSubscription);

        return root;
    }

    private void bindCloseToHide() {
        // The previous handler is taken out of subscriptions first, so closeButton keeps a single
        // tracked click handler.
        if (closeSubscription != null) {
            subscriptions.remove(closeSubscription);
        }
        closeSubscription = RxView.clicks(closeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(it -> {
            if (isAdded()) {
                hideAd(false);
                // The 600 ms delay lets hideAd's flip finish, 300 ms out plus 300 ms in, before
                // the ad view is destroyed.
                subscriptions.add(Completable.timer(600, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromAction(() ->
                                TimedCoverAdManager.getInstance().destroy(getActivity()))
                        )
                        .subscribe(() -> {
                        }, Throwable::printStackTrace));
                AppPreferences.getInstance(getActivity()).setPlayingCardShowTime(System.currentTimeMillis());
            }
        }, Throwable::printStackTrace);
        subscriptions.add(closeSubscription);
    }

    /**
     * Binds closeButton, while the album is showing after a timed hide, to reset the manager's
     * shown duration and bring the ad back.
     */
    private void bindCloseToSkip() {
        if (closeSubscription != null) {
            subscriptions.remove(closeSubscription);
        }
        closeSubscription = RxView.clicks(closeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(it -> {
            if (isAdded()) {
                TimedCoverAdManager.getInstance().resetShownDuration();
                showAd();
            }
        }, Throwable::printStackTrace);
        subscriptions.add(closeSubscription);
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_playing7;
    }

    /**
     * With no art available, the ad is scheduled to appear after 2000 ms. If the ad is on screen
     * in place of the album, it is first flipped away with the skip timer, and the wait grows by
     * 350 ms to 2350 ms, so the first 300 ms flip plus 50 ms is over before showAd runs.
     */
    @Override
    protected void onAlbumArtUnavailable() {
        super.onAlbumArtUnavailable();
        long hideDelay = 2000;
        if (!mAlbumLayout.isShown() && TimedCoverAdManager.getInstance().isReleased() && mAdLayout.isShown()) {
            hideAd(true);
            hideDelay += 300 + 50;
        }
        subscriptions.add(Completable.timer(hideDelay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromAction(() -> {
            // The manager is checked again when the timer fires, because its state can change
            // during the wait.
            if (TimedCoverAdManager.getInstance().isReleased()) {
                TimedCoverAdManager.getInstance().resetShownDuration();
                showAd();
            }
        })).subscribe(() -> {
        }, Throwable::printStackTrace));
    }

    /**
     * Flips the ad away and adds its time on screen to the manager. With withTimer, the close
     * button becomes a control that brings the ad back, then disappears after 5600 ms; without it,
     * the button is hidden at once.
     */
    private void hideAd(boolean withTimer) {
        Log.d("NowPlaying7Fragment", "Hide ad");
        if (!isAdded()) {
            return;
        }
        adShowing = false;
        // Cancels a pending automatic hide, so a manual close is not followed by a second hide.
        if (hideTimer != null && !hideTimer.isDisposed()) {
            Log.d("NowPlaying7Fragment", "Cancel hide timer");
            hideTimer.dispose();
            hideTimer = null;
        }
        TimedCoverAdManager.getInstance().accumulateShownTime();
        flipViews(mAdLayout, mAlbumLayout, 300);
        // Drops any close-button timer left from showAd, such as the one that would make the
        // button visible again.
        adDisposables.clear();
        if (withTimer) {
            closeButton.setImageDrawable(android.support.v4.content.a_2.a(getActivity(), R.drawable.ic_ad_flip));
            bindCloseToSkip();
            adDisposables.add(Completable.timer(5600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                closeButton.setVisibility(View.GONE);
            }, Throwable::printStackTrace));
        } else {
            closeButton.setVisibility(View.GONE);
        }
        Log.d("NowPlaying7Fragment", "ad is hide");
    }

    /**
     * Shows the ad only when the fragment is attached, no ad is already showing, the playing-card
     * config is enabled, the manager reports isReleased and show time remains; the first failing
     * check returns without changes.
     */
    private void showAd() {
        if (!isAdded() || adShowing) {
            return;
        }
        Log.d("NowPlaying7Fragment", "Show ad");
        if (!AdConfigReader.getPlayingCardAdConfig(getActivity()).isEnable()) {
            return;
        }
        TimedCoverAdManager manager = TimedCoverAdManager.getInstance();
        long remainingTime = manager.getRemainingTime();
        if (!manager.isReleased() || remainingTime <= 0) {
            Log.d("NowPlaying7Fragment", "don't have ad or show time is reached max");
            return;
        }
        // adShowing follows what manager.showAd reports, so a failed attempt leaves the album in
        // place and allows a later retry.
        adShowing = manager.showAd(getActivity(), mAdLayout);
        if (!adShowing) {
            return;
        }

        flipViews(mAlbumLayout, mAdLayout, 300);
        adDisposables.clear();
        // The close button appears as the hide control after both 300 ms halves of the flip.
        adDisposables.add(Completable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            closeButton.setImageDrawable(android.support.v4.content.a_2.a(getActivity(), R.drawable.custome_ad_close));
            bindCloseToHide();
            closeButton.setVisibility(View.VISIBLE);
        }, Throwable::printStackTrace));

        // The remaining show time counts from the end of the 600 ms flip, so 5000 ms remaining
        // hides the ad after 5600 ms, the delay logged.
        long hideDelay = remainingTime + 600;
        Log.d("NowPlaying7Fragment", "Playing card is showed, hide after " + hideDelay + "ms");
        hideTimer = Completable.timer(hideDelay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .andThen(Completable.fromAction(() -> {
                    // hideTimer is cleared before hideAd runs, so hideAd does not dispose the
                    // timer that is calling it.
                    hideTimer = null;
                    hideAd(true);
                })).subscribe(() -> {
                }, Throwable::printStackTrace);
        subscriptions.add(hideTimer);
    }

    /**
     * Card-flip effect from two scaleX animations run back to back: from shrinks 1 to 0 over
     * duration, then to grows 0 to 1 with overshoot over the same duration, so a 300 ms call takes
     * 600 ms in all.
     */
    public void flipViews(View from, View to, long duration) {
        ObjectAnimator fromAnimator = ObjectAnimator.ofFloat(from, "scaleX", 1.0f, 0.0f);
        ObjectAnimator toAnimator = ObjectAnimator.ofFloat(to, "scaleX", 0.0f, 1.0f);
        toAnimator.setInterpolator(new OvershootInterpolator(2.0f));
        fromAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // to is made visible only once from has collapsed; its animator starts at scaleX
                // 0, so it grows from nothing.
                from.setVisibility(View.INVISIBLE);
                toAnimator.setDuration(duration).start();
                to.setVisibility(View.VISIBLE);
                // Rotation is reset on both views, so neither keeps a rotationY after the flip.
                from.setRotationY(0);
                to.setRotationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fromAnimator.setDuration(duration).start();
    }

    /**
     * After the base handling, removes the background of the first child of the activity's content
     * view.
     */
    @Override
    public void d() {
        super.d();
        ((ViewGroup) ((ViewGroup) getActivity()
                .findViewById(android.R.id.content)).getChildAt(0))
                .setBackground(null);
    }

    /**
     * adDisposables is disposed, not cleared, so any timer added to it afterwards is disposed as
     * soon as it is added. The running blur task is cancelled and forgotten.
     */
    @Override
    public void f() {
        super.f();
        adDisposables.dispose();
        MusicUtils.cancelTask(blurTask);
        blurTask = null;
    }

    @Override
    public void u_() {
        super.u_();
    }

    /**
     * Blurs the first bitmap off the UI thread and sets the result on mBlurredArt.
     */
    private class BlurArtTask extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... bitmaps) {
            return blurBitmap(bitmaps);
        }

        @Override
        protected void onPostExecute(Drawable blurDrawable) {
            onBlurred(blurDrawable);
        }

        /**
         * Returns null when the activity is gone or BlurUtils.blur throws; onBlurred then leaves
         * the current blurred image in place.
         */
        protected Drawable blurBitmap(Bitmap... bitmaps) {
            Drawable blurDrawable = null;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                try {
                    blurDrawable = BlurUtils.blur(bitmaps[0], activity, 0x2, 25, 0x44000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return blurDrawable;
        }

        protected void onBlurred(Drawable blurDrawable) {
            if (getActivity() != null && blurDrawable != null) {
                // Set the new blurred drawable

                mBlurredArt.setImageDrawable(blurDrawable);
            }
            // Clears blurTask only if it still points at this task, so a finish after a newer task
            // started does not lose the newer one.
            if (blurTask == this) {
                blurTask = null;
            }
        }
    }

    @Override
    public void onAlbumArtLoaded(Bitmap albumArt) {
        //Setting of the blurred cover from a background thread
        MusicUtils.cancelTask(blurTask);
        // The task runs on MusicUtils.executor, and the returned task is kept so the next art load
        // or f() can cancel it.
        blurTask = new NowPlaying7Fragment.BlurArtTask().executeOnExecutor(MusicUtils.executor, albumArt);
    }
}

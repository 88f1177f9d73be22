/*
 * Manages the playing-page cover ad against a display-time budget. preload reads showDuration from
 * AdConfigReader and requests the current ad. applyBlurBackground sets a blurred cover background
 * and emits LOADED on eventSubject. showAd attaches the view and trims the cover to fit. Shown
 * time builds up through accumulateShownTime, getRemainingTime reports what is left of
 * showDuration, and a click marks the whole budget used and emits CLICKED. Unlike the banner
 * managers, destroy keeps the singleton but zeroes the timing state.
 */
package lucky.music.player.mp3.trending.ads;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads2.AdConfigReader;
import lucky.music.player.mp3.trending.status.LoadStatus;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.BlurUtils;

import com.jakewharton.rxbinding2.view.RxView;

/**
 * 播放界面的封面广告管理类
 * 用于管理播放界面的封面广告加载、展示、计时等逻辑
 */
public class TimedCoverAdManager {
    /**
     * Display budget in milliseconds, shared through a static field. It defaults to 10 s and is
     * overwritten from the playing-card config whenever preload starts a new current request.
     */
    private static long showDuration = 10 * 1000;
    private com.zjsoft.baseadlib.a.a.c_2 currentLoader, nextLoader;

    private long lastLoadTime;
    private long lastShowTime;
    private long pausedTime;
    /**
     * Milliseconds counted so far against showDuration. accumulateShownTime raises it, a click
     * sets it to the full budget, and resetShownDuration and destroy zero it.
     */
    private long shownDuration;
    private View currentView, nextView;
    /**
     * Stays true from the first showAd until destroy, so accumulateShownTime counts nothing before
     * something has been shown.
     */
    private boolean hasShown;
    private Disposable refreshSubscription;

    /**
     * A PublishSubject, so subscribers see only LOADED and CLICKED events emitted after they
     * subscribe.
     */
    public PublishSubject<LoadStatus> eventSubject;

    private TimedCoverAdManager() {
        eventSubject = PublishSubject.create();
    }

    private static final class SingletonHolder {
        private static final TimedCoverAdManager instance = new TimedCoverAdManager();
    }

    public static TimedCoverAdManager getInstance() {
        if ("online".equals("adTest")) {
            showDuration = 5 * 1000;
        }
        return SingletonHolder.instance;
    }

    public synchronized void preload(Activity activity) {
        if (currentLoader == null && activity != null) {
            // Read only when a new current request starts, so a config change takes effect on the
            // first load or after destroy.
            showDuration = AdConfigReader.getPlayingCardAdConfig(activity).getShowTime();

            com.zjsoft.baseadlib.a.d request = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.d() {

                @Override
                public void a(Context context, View view) {
                    if (view != null) {
                        currentView = view;
                        applyBlurBackground(context);
                    }
                }

                @Override
                public void a(Context context, com.zjsoft.baseadlib.a.b_2 baseError) {
                }

                @Override
                public void c(Context context) {
                    //点击后视为已展示满时长
                    shownDuration = showDuration;
                    // Example: with a 10 000 ms budget, a click makes getRemainingTime return 0
                    // until resetShownDuration runs.
                    eventSubject.onNext(LoadStatus.CLICKED);
                }
            });
            currentLoader = new com.zjsoft.baseadlib.a.a.c_2(activity, AdRequestFactory.createPlayingCardRequest(activity, request));
            lastLoadTime = System.currentTimeMillis();
        }
    }

    public void resetShownDuration() {
        shownDuration = 0;
    }
    //对封面图做模糊处理并设为广告背景
    public Disposable applyBlurBackground(Context context) {
        if (currentView == null) return null;
        ImageView coverImageView = (ImageView) currentView.findViewById(R.id.ad_cover_imageview);
        return Single
                .fromCallable(() -> {
                    return BlurUtils.createBlurDrawable(getBitmapFromImage(coverImageView), context, 2, 25, 0x44000000);
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    // If destroy has cleared currentView while blurring ran, the drawable is
                    // dropped and no LOADED is sent.
                    if (currentView != null) {
                        currentView.findViewById(R.id.ad_native_layout).setBackground(drawable);
                        eventSubject.onNext(LoadStatus.LOADED);
                    }
                }, throwable -> {//背景处理出错时同样通知广告已加载
                    throwable.printStackTrace();
                    eventSubject.onNext(LoadStatus.LOADED);
                });
    }

    private Bitmap getBitmapFromImage(ImageView coverImageView) {
        Drawable drawable = coverImageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap;
        }
        return null;
    }

    public void accumulateShownTime() {
        // lastShowTime is not moved here, so each call adds the full time since the latest showAd.
        if (hasShown) {
            shownDuration += System.currentTimeMillis() - lastShowTime;
        }
    }

    public long getRemainingTime() {
        // Example: a 10 000 ms budget with 7 500 ms shown returns 2 500. With 12 000 ms shown, the
        // -2 000 difference is clamped to 0.
        long remaining = showDuration - shownDuration;
        if (remaining <= 0) {
            remaining = 0;
        }
        return remaining;
    }

    public boolean showAd(Activity activity, ViewGroup viewGroup) {
        try {
            if (currentView != null) {
                ViewGroup vg = (ViewGroup) currentView.getParent();
                if (vg != null) {
                    vg.removeAllViews();
                }
            }
            // As in the banner managers, a cached next ad is swapped in once more than 30 s have
            // passed since lastShowTime.
            if (System.currentTimeMillis() - lastShowTime > 30 * 1000 && nextView != null) {
                if (currentLoader != null) {
                    currentLoader.a(activity);
                    currentLoader = null;
                }
                currentLoader = nextLoader;
                nextLoader = null;

                currentView = nextView;
                nextView = null;

                lastShowTime = System.currentTimeMillis();
            }

            if (currentView != null) {// show current
                if (!hasShown) {//首次展示时保存展示时间
                    // Only the first display time is stored in AppPreferences. lastShowTime is
                    // refreshed on every call, so the swap test and accumulateShownTime both
                    // measure from the most recent showAd.
                    AppPreferences.getInstance(activity).setPlayingCardShowTime(System.currentTimeMillis());
                }
                lastShowTime = System.currentTimeMillis();
                hasShown = true;
                viewGroup.removeAllViews();
                viewGroup.addView(currentView);
                // A new subscription is made on each showAd, and the field keeps only the latest
                // one.
                observeCoverRefresh();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    //封面布局后，若封面过高则压缩其高度
    private void observeCoverRefresh() {
        ImageView coverImageView = (ImageView) currentView.findViewById(R.id.ad_cover_imageview);
        refreshSubscription = RxView.layoutChanges(coverImageView)
                .debounce(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    ViewGroup parent = (ViewGroup) coverImageView.getParent();
                    // The cap is the parent's measured height minus a 110-unit offset. Example: a
                    // 600 px parent with a 330 px offset allows a 270 px cover.
                    int rlHeight = parent.getHeight() - com.zjsoft.funnyad.effects.b_2.a(coverImageView.getContext(), 110.0F);
                    if (coverImageView.getHeight() > rlHeight) {
                        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
                        coverLayoutParams.height = rlHeight;
                        coverImageView.setLayoutParams(coverLayoutParams);
                    }

                    refreshSubscription.dispose();
                }, throwable -> {
                    throwable.printStackTrace();
                    refreshSubscription.dispose();
                });
    }

    //返回是否有可展示的广告视图
    public boolean isReleased() {
        return currentView != null;
    }

    public void clearViews() {
        if (currentView != null) {
            ViewGroup vg = (ViewGroup) currentView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
            currentView = null;
        }
        if (nextView != null) {
            ViewGroup vg = (ViewGroup) nextView.getParent();
            if (vg != null) {
                vg.removeAllViews();
            }
            nextView = null;
        }
    }

    public void destroy(Activity activity) {
        // Disposes the layout subscription, detaches and forgets views, hands the activity to both
        // loaders and drops them. All timing state is zeroed, so the next showAd counts as a first
        // display; the singleton itself survives.
        if (refreshSubscription != null) {
            refreshSubscription.dispose();
        }
        clearViews();
        if (currentLoader != null) {
            currentLoader.a(activity);
            currentLoader = null;
        }
        if (nextLoader != null) {
            nextLoader.a(activity);
            nextLoader = null;
        }
        pausedTime = 0;
        lastShowTime = 0;
        shownDuration = 0;
        hasShown = false;
    }
}

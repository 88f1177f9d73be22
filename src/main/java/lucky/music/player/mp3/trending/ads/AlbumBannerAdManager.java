/*
 * Keeps a process-wide, two-slot cache of native cover ads for the playing page. preload fills the
 * current slot, and preloadNext fills a next slot no sooner than 30 s after the last request.
 * showAd swaps next into current once the shown ad has been up for over 30 s. Each loaded view
 * gets a blurred copy of its cover as background off the main thread, then AdPosition.ALBUM_BANNER
 * is pushed on PlaybackBroadcastHandler.playerStateRelay so listeners know an ad is ready. destroy
 * drops views and loaders and clears the singleton, so the next getInstance starts fresh.
 */
package lucky.music.player.mp3.trending.ads;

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
import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.BlurUtils;
import lucky.music.player.mp3.trending.utils.MusicUtils;

import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 播放页封面广告管理类
 * 用于管理播放页的封面广告加载、展示、刷新等逻辑
 */
public class AlbumBannerAdManager {
    private static AlbumBannerAdManager instance;
    /**
     * Computed in getInstance whenever a new instance is created, and applied to the cover's
     * parent in adjustCoverHeight.
     */
    private static int coverHeight;

    private com.zjsoft.baseadlib.a.a.c_2 currentLoader;
    private com.zjsoft.baseadlib.a.a.c_2 nextLoader;

    /**
     * Time of the last request from preload or preloadNext; preloadNext needs it to be at least 30
     * s old.
     */
    private long lastLoadTime;
    /**
     * Time the current view was first shown or last swapped in; showAd compares it against 30 s to
     * decide on a swap.
     */
    private long lastShowTime;
    private View currentView;
    private View nextView;
    /**
     * Set on the first successful showAd. Before that, lastShowTime is 0, so a next view cached
     * before the first display is swapped in right away.
     */
    private boolean hasShown;
    /**
     * Holds the layout subscription made by adjustCoverHeight so its own handlers can dispose it
     * after the first event.
     */
    private Disposable coverSubscription;

    public static synchronized AlbumBannerAdManager getInstance() {
        if (instance == null) {
            instance = new AlbumBannerAdManager();
            //设置广告封面高度，封面适应屏幕宽度
            Context context = AppContext.getInstance().getContext();
            // Example: with helper results of 1080 for the first call, 45 for the 15-unit call and
            // 210 for the 70-unit call, imageWidth is (1080 - 45) / 2 = 517 by integer division,
            // and coverHeight is 517 + 210 = 727.
            int imageWidth = (com.zjsoft.funnyad.effects.b_2.a(context) - com.zjsoft.funnyad.effects.b_2.a(context, 15.0F)) / 2;
            coverHeight = imageWidth + com.zjsoft.funnyad.effects.b_2.a(context, 70.0F);
        }
        return instance;
    }

    public synchronized void preload(Activity activity) {
        // Starts a request only when no current loader exists, so repeated calls do nothing until
        // destroy clears currentLoader. The error callback does not reset currentLoader, so later
        // calls still see it non-null.
        if (currentLoader == null && activity != null) {
            //准备请求广告
            com.zjsoft.baseadlib.a.d adRequest = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.d() {
                @Override
                public void a(Context context, View view) {//onAdLoaded
                    //广告加载完成后缓存视图，再对封面做模糊背景处理
                    if (view != null) {
                        // Only non-null views are cached; the relay is notified later from
                        // applyBlurBackground, not here.
                        currentView = view;
                        applyBlurBackground(context, currentView);
                    }
                }

                @Override
                public void a(Context context, com.zjsoft.baseadlib.a.b_2 baseAdError) {//onError

                }

                @Override
                public void c(Context context) {//onAdClicked

                }
            });
            //开始加载广告
            currentLoader = new com.zjsoft.baseadlib.a.a.c_2(activity, AdRequestFactory.createAlbumBannerRequest(activity, adRequest));
            // Starting the clock here makes preloadNext wait at least 30 s after this first
            // request.
            lastLoadTime = System.currentTimeMillis();
        }
    }

    public synchronized void preloadNext(Activity activity) {
        //当前广告已初始化且没有缓存的next广告，距上次加载至少30秒时才预加载下一条
        if (activity != null && currentLoader != null && nextView == null && System.currentTimeMillis() - lastLoadTime >= 30 * 1000) {
            com.zjsoft.baseadlib.a.d adRequest = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.d() {
                @Override
                public void a(Context context, View view) {//加载完成后缓存next广告
                    if (view != null) {
                        nextView = view;
                        applyBlurBackground(context, nextView);
                    }
                }

                @Override
                public void a(Context context, com.zjsoft.baseadlib.a.b_2 baseAdError) {
                }

                @Override
                public void c(Context context) {
                }
            });
            // A next request that never filled is released before it is replaced.
            if (nextLoader != null) nextLoader.a(activity);
            nextLoader = new com.zjsoft.baseadlib.a.a.c_2(activity, AdRequestFactory.createAlbumBannerRequest(activity, adRequest));
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true once the current view has been added to viewGroup. Returns false when no view
     * is cached or any step throws; a thrown exception is printed and not rethrown.
     */
    public boolean showAd(Activity activity, ViewGroup viewGroup) {
        try {
            if (currentView != null) {
                // A View can have only one parent, so it is detached from its old container before
                // addView below. removeAllViews empties that whole parent, not just the ad.
                ViewGroup vg = (ViewGroup) currentView.getParent();
                if (vg != null) {
                    vg.removeAllViews();
                }
            }
            //当前广告展示超过30秒且已有next广告时，销毁当前广告并换成下一条
            if (System.currentTimeMillis() - lastShowTime > 30 * 1000 && nextView != null) {
                if (currentLoader != null) {
                    currentLoader.a(activity);
                    currentLoader = null;
                }
                //维护前后两次广告切换
                currentLoader = nextLoader;
                nextLoader = null;

                currentView = nextView;
                nextView = null;

                lastShowTime = System.currentTimeMillis();
            }

            if (currentView != null) {// show current
                // Repeated showAd calls do not reset the timer, so the 30 s swap delay runs from
                // first display or the last swap.
                if (!hasShown) {//首次展示时记录展示时间
                    lastShowTime = System.currentTimeMillis();
                }
                hasShown = true;
                viewGroup.removeAllViews();
                //广告标识着色
                ImageView adMark = (ImageView) currentView.findViewById(R.id.ad_mark);
                com.afollestad.appthemeengine.c.b_2.a(adMark, MusicUtils.getTintColor(currentView.getContext()));
                //将当前广告加入容器
                viewGroup.addView(currentView);
                //调整封面高度
                adjustCoverHeight();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    //图片背景模糊滤镜
    public Disposable applyBlurBackground(Context context, View view) {
        if (view == null) return null;
        ImageView coverImageView = view.findViewById(R.id.ad_cover_imageview);
        return Single
                .fromCallable(() -> {
                    // getBitmapFromImage can return null; that value goes straight to BlurUtils,
                    // and anything thrown there reaches the error handler below.
                    return BlurUtils.createBlurDrawable(getBitmapFromImage(coverImageView), context, 2, 25, 0x44000000);
                })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    if (view != null) {
                        view.findViewById(R.id.ad_native_layout).setBackground(drawable);
                        PlaybackBroadcastHandler.playerStateRelay.onNext(AdPosition.ALBUM_BANNER);
                    }
                }, throwable -> {//背景处理出错时同样通知广告已加载
                    throwable.printStackTrace();
                    PlaybackBroadcastHandler.playerStateRelay.onNext(AdPosition.ALBUM_BANNER);
                });
    }
    //bitmap转化处理
    private Bitmap getBitmapFromImage(ImageView coverImageView){
        // Returns null for an empty ImageView or any drawable that is not a BitmapDrawable.
        Drawable drawable = coverImageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            return bitmap;
        }
        return null;
    }

    private void adjustCoverHeight() {//调整高度
        // Reads currentView, so it must run only after showAd has set a non-null view.
        ImageView coverImageView = (ImageView) currentView.findViewById(R.id.ad_cover_imageview);
        //封面布局完成后设置容器高度，封面过高时压缩其高度
        coverSubscription = RxView.layoutChanges(coverImageView)
                .debounce(30, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    // Runs after layout has been quiet for 30 ms. The parent is set to the fixed
                    // coverHeight, and the cover is capped at coverHeight minus a 110-unit offset.
                    ViewGroup parent = (ViewGroup) coverImageView.getParent();
                    ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                    layoutParams.height = coverHeight;
                    parent.setLayoutParams(layoutParams);

                    int rlHeight = coverHeight - com.zjsoft.funnyad.effects.b_2.a(coverImageView.getContext(), 110.0F);
                    // Example: a coverHeight of 727 with a 330 px offset gives a cap of 397, so a
                    // 450 px cover shrinks to 397 and a 300 px one is left alone.
                    if (coverImageView.getHeight() > rlHeight) {
                        // The cast requires the cover to sit in a RelativeLayout; any other parent
                        // type throws ClassCastException, which goes to the error handler.
                        RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) coverImageView.getLayoutParams();
                        coverLayoutParams.height = rlHeight;
                        coverImageView.setLayoutParams(coverLayoutParams);
                    }
                    // Both branches dispose the stored subscription once the first event has
                    // been handled.
                    coverSubscription.dispose();
                }, throwable -> {
                    throwable.printStackTrace();
                    coverSubscription.dispose();
                });
    }

    /**
     * True while a current view is cached, even if it is not attached to any container.
     */
    public boolean hasAdView() {
        return currentView != null;
    }

    public void clearViews() {
        // Emptying each view's parent detaches the cached ads. Loaders are untouched, so preload
        // stays a no-op until destroy.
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
        // Views go first, then each loader is handed the activity and dropped. The static instance
        // is then cleared, so the next getInstance builds a new manager and recomputes
        // coverHeight.
        clearViews();
        if (currentLoader != null) {
            currentLoader.a(activity);
            currentLoader = null;
        }
        if (nextLoader != null) {
            nextLoader.a(activity);
            nextLoader = null;
        }
        instance = null;
    }

}

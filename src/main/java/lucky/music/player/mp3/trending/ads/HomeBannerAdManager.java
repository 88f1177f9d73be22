/*
 * Keeps a process-wide, two-slot cache of home banner ads. preload fills the current slot once,
 * and preloadNext adds a next ad at most once every 30 s. showAd moves next into current after the
 * shown ad has been up more than 30 s. Each filled slot pushes AdPosition.HOME_BANNER on
 * PlaybackBroadcastHandler.playerStateRelay right away. destroy detaches views, drops both loaders
 * and clears the singleton.
 */
package lucky.music.player.mp3.trending.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/**
 * 管理主页横幅广告的类
 */
public class HomeBannerAdManager {
    private static HomeBannerAdManager instance;

    /**
     * Time of the last request from either preload method; preloadNext needs it to be at least 30
     * s old.
     */
    private long lastLoadTime;
    /**
     * When the current view was first shown or last swapped in. It is 0 until then, so a next view
     * cached before the first display is swapped in on the first showAd.
     */
    private long lastShowTime;
    private com.zjsoft.baseadlib.a.a.a_2 currentLoader;
    private com.zjsoft.baseadlib.a.a.a_2 nextLoader;
    private View currentView;
    private View nextView;
    /**
     * Keeps later showAd calls from moving lastShowTime, so the 30 s swap timer runs from first
     * display or the last swap.
     */
    private boolean hasShown;

    /**
     * Lazy singleton guarded by the class lock; a new instance is created after destroy clears the
     * field.
     */
    public static synchronized HomeBannerAdManager getInstance() {
        if (instance == null) {
            instance = new HomeBannerAdManager();
        }
        return instance;
    }

    public synchronized void preload(Activity activity) {
        // Does nothing while currentLoader is set, including after a failed load, because the
        // error callback does not clear it.
        if (currentLoader == null && activity != null) {
                com.zjsoft.baseadlib.a.d adRequest = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.a_2() {

                    @Override
                    public void a(Context context, View view) {//onAdLoaded
                        if (view != null) {//缓存当前广告
                            currentView = view;
                            // Listeners are notified as soon as the view arrives, unlike the album
                            // banner, which waits for its blur step.
                            PlaybackBroadcastHandler.playerStateRelay.onNext(AdPosition.HOME_BANNER);
                        }
                    }

                    @Override
                    public void a(Context context, com.zjsoft.baseadlib.a.b_2 baseAdError) {//onAdFailed
                    }

                    @Override
                    public void c(Context context) {//onAdClicked
                    }
                });

                currentLoader = new com.zjsoft.baseadlib.a.a.a_2(activity, AdRequestFactory.createHomeBannerRequest(activity, adRequest));
                lastLoadTime = System.currentTimeMillis();

        }
    }
    //类似于preload方法，预加载下一条广告
    public synchronized void preloadNext(Activity activity) {
            // Example: after preload at t=0, calls at t=10 s and t=29 s are skipped. A call at
            // t=30 s starts a request and moves lastLoadTime to 30 s. No further next request
            // starts while nextView is cached.
            if (activity != null && currentLoader != null && nextView == null && System.currentTimeMillis() - lastLoadTime >= 30 * 1000) {
                com.zjsoft.baseadlib.a.d adRequest = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.a_2() {
                    @Override
                    public void a(Context context, View view) {
                        if (view != null) {//缓存下一条广告
                            nextView = view;
                            PlaybackBroadcastHandler.playerStateRelay.onNext(AdPosition.HOME_BANNER);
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
                nextLoader = new com.zjsoft.baseadlib.a.a.a_2(activity, AdRequestFactory.createHomeBannerRequest(activity, adRequest));
                lastLoadTime = System.currentTimeMillis();
            }
    }

    /**
     * Returns true after the current ad is added to viewGroup. Returns false when no ad is cached
     * or an exception is caught and printed.
     */
    public boolean showAd(Activity activity, ViewGroup viewGroup) {//将广告视图加入外部主容器
        try {
            //从原父容器中移除广告视图
            if (currentView != null) {
                ViewGroup vg = (ViewGroup) currentView.getParent();
                if (vg != null) {
                    // Empties the previous parent of every child, which detaches the ad so
                    // viewGroup can take it.
                    vg.removeAllViews();
                }
            }
            //当前广告展示超过30秒且已有next广告时，切换到下一条并记录展示时间
            if (System.currentTimeMillis() - lastShowTime > 30 * 1000 && nextView != null) {
                if (currentLoader != null) {//释放当前广告
                    currentLoader.a(activity);
                    currentLoader = null;
                }
                // Loader and view move together, keeping each view paired with the loader that
                // produced it. The next slots are emptied so preloadNext can fill them again.
                currentLoader = nextLoader;
                nextLoader = null;

                currentView = nextView;
                nextView = null;

                lastShowTime = System.currentTimeMillis();
            }

            if (currentView != null) {//show current ad
                if (!hasShown) {//首次展示时记录展示时间
                    lastShowTime = System.currentTimeMillis();
                }
                hasShown = true;
                //清空主容器
                viewGroup.removeAllViews();
                //广告标识着色
                ImageView adMark = (ImageView) currentView.findViewById(R.id.ad_sign);
                com.afollestad.appthemeengine.c.b_2.a(adMark, MusicUtils.getTintColor(currentView.getContext()));
                //加入外部广告主容器
                viewGroup.addView(currentView);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reports only whether a current view is cached, not whether it is attached.
     */
    public boolean hasAdView() {
        return currentView != null;
    }

    public void clearViews() {
        // Detaches both cached views from their parents and forgets them. Loaders are untouched,
        // so preload stays a no-op until destroy.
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
        // Order is views, then loaders, then the singleton, so the next getInstance starts with
        // empty slots and zeroed timers.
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

/*
 * Base class for the home-page funny ad. loadAd builds one ad object from the subclass's request,
 * an optional backup request, a 60 s interval and a looping bubble effect over a screen-sized
 * rectangle. Both close callbacks and destroyAd hand the activity to the ad and set funnyAd to
 * null. isReleased reports that null, and it lets a later loadAd build a new ad. showAd passes the
 * container to the ad, then restyles the effects view and close button found inside it.
 */
package lucky.music.player.mp3.trending.ads;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.CrashlyticsLogger;

/**
 * 首页情趣广告（带动画效果）管理类
 */
public abstract class FunnyAdManager {
    protected com.zjsoft.funnyad.a_2 funnyAd;

    /**
     * Must be assigned before loadAd, which otherwise does nothing; ActivityFunnyAdManager sets it
     * in its constructor.
     */
    protected Activity activity;
    /**
     * Read through c() each time it is called, so a change after loadAd is seen by later reads.
     */
    protected int showInterval = 60 * 1000; // 1 min
    protected ImageView closeButton;
    protected abstract com.zjsoft.baseadlib.a.d getRequest();//由子类提供广告请求
    protected abstract com.zjsoft.baseadlib.a.d getBackupRequest();

    public void loadAd() {//初始化情趣广告
        // While an ad exists, this guard makes loadAd do nothing. After any close path nulls
        // funnyAd, the next call builds a new ad.
        if (funnyAd == null && activity != null) {
            //get request or backup
            funnyAd = new com.zjsoft.funnyad.a_2(activity, new com.zjsoft.funnyad.a_2.a_3() {
                @Override
                public com.zjsoft.baseadlib.a.d a() {
                    return getRequest();
                }

                @Override
                public com.zjsoft.baseadlib.a.d b() {
                    return getBackupRequest();
                }
                //展示间隔时间
                @Override
                public int c() {
                    return showInterval;
                }
                //图像效果列表
                @Override
                public List<com.zjsoft.funnyad.effects.d> d() {
                    // Each call builds a new list holding one bubble action, with an anti-aliased
                    // paint and bounds from (0,0) to the two screen-helper values.
                    List<com.zjsoft.funnyad.effects.d> funnyActions = new ArrayList<>();
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    Rect bounds = new Rect(0, 0, com.zjsoft.funnyad.effects.b_2.a(activity), com.zjsoft.funnyad.effects.b_2.b(activity));
                    //add bubble effect
                    BubbleEffect bubbleEffect = new BubbleEffect(activity);
                    BubbleEffectProvider bubbleEffectProvider = new BubbleEffectProvider(activity, bubbleEffect);
                    com.zjsoft.funnyad.effects.d mFunnyAction = new com.zjsoft.funnyad.effects.d(bubbleEffectProvider, bounds, paint);
                    mFunnyAction.setRepeatCount(ValueAnimator.INFINITE);//无限循环
                    mFunnyAction.setRepeatMode(ValueAnimator.RESTART);//循环模式为重新开始
                    funnyActions.add(mFunnyAction);

                    return funnyActions;
                }
            });
            //广告关闭回调
            funnyAd.a(new com.zjsoft.funnyad.a_2.c_2() {
                @Override
                public void a() {
                    // The null check makes a second close callback, or one arriving after
                    // destroyAd, a no-op.
                    if (funnyAd != null) {
                        funnyAd.b(activity);
                        funnyAd = null;
                    }
                }
                //点击关闭按钮时记录事件
                @Override
                public void b() {
                    Analytics.logEvent(activity, "\u5e7f\u544a", "\u9996\u9875\u60c5\u8da3", "\u70b9\u51fb\u5173\u95ed");
                    //点击关闭时，销毁该广告，并设置为null
                    if (funnyAd != null) {
                        funnyAd.b(activity);
                        funnyAd = null;
                    }
                }
            });
        }
    }
    //记录关闭事件并销毁广告
    public void destroyAd() {
        // The close event is logged on every call, even when funnyAd is already null. It is
        // therefore also recorded for load failures routed here from ActivityFunnyAdManager.
        Analytics.logEvent(activity, "\u5e7f\u544a", "\u9996\u9875\u60c5\u8da3", "\u70b9\u51fb\u5173\u95ed");
        if (funnyAd != null) {
            funnyAd.b(activity);
            CrashlyticsLogger.logToCrashlytics("Destroy funny ad");
            funnyAd = null;
        }
    }

    /**
     * True before loadAd has built an ad and after any close or destroy path has run.
     */
    public boolean isReleased() {
        return funnyAd == null;
    }
    //广告展示视图控制
    public void showAd(FrameLayout funnyAdView) {
        // Nothing is restyled when funnyAd is null. The effects view and close button are looked
        // up inside funnyAdView after it is passed to funnyAd, and each is restyled only if found.
        if (funnyAd != null) {
            funnyAd.a(funnyAdView);

            // set effects background color
            View effectsView = funnyAdView.findViewById(R.id.effects_view);
            if (effectsView != null) {
                //半透明黑色背景
                effectsView.setBackgroundColor(0x7f000000);
            }

            // set close icon
            closeButton = funnyAdView.findViewById(R.id.close_button);
            if (closeButton != null) {
                closeButton.setImageResource(R.drawable.custome_ad_close);
            }
        }
    }
}

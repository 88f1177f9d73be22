/*
 * Ties a FunnyAdManager to one Activity. The constructor stores the activity and immediately calls
 * loadAd. The base class then pulls its primary request from getRequest, which wraps a listener
 * and hands it to AdRequestFactory.
 */
package lucky.music.player.mp3.trending.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import lucky.music.player.mp3.trending.utils.Analytics;

/**
 * 为Activity创建的情趣广告
 */
public class ActivityFunnyAdManager extends FunnyAdManager {
    public ActivityFunnyAdManager(Activity activity) {
        // The activity must be assigned before loadAd runs, because loadAd does nothing while
        // activity is null.
        this.activity = activity;
        loadAd();
    }
    @Override
    protected com.zjsoft.baseadlib.a.d getBackupRequest() {
        // No backup request is supplied to the base class.
        return null;
    }
    @Override
    protected com.zjsoft.baseadlib.a.d getRequest() {
        com.zjsoft.baseadlib.a.d request = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.d() {
            @Override
            public void a(Context context, View view) {
                if (view != null) {
                    funnyAd.a(view);
                }
            }

            @Override
            public void a(Context context, com.zjsoft.baseadlib.a.b_2 baseAdError) {
                Log.e("FunnyAd", baseAdError.toString());
                // A load failure tears the whole funny ad down through destroyAd, which also logs
                // the same analytics event as a user close.
                destroyAd();
            }
            //广告点击事件
            @Override
            public void c(Context context) {
                Analytics.logEvent(context, "\u9996\u9875\u60c5\u8da3", "\u5e7f\u544a\u70b9\u51fb", "");
            }
        });
        return AdRequestFactory.createFunnyAdRequest(activity, request);
    }
}

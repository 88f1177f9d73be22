/*
 * Holds one interstitial loader at a time in a lazily created singleton. loadAd replaces any
 * existing loader with one built through AdRequestFactory. The listener clears the loader when the
 * ad closes or fails, and logs analytics on close and click. showAd checks the loader's b() before
 * calling a(), and logs an analytics event when a() returns true.
 */
package lucky.music.player.mp3.trending.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import lucky.music.player.mp3.trending.utils.Analytics;

/**
 * <p>插屏广告管理类
 */
public class InterstitialAdManager {
    private InterstitialAdManager() {
    }
    //静态内部类持有单例
    private static final class SingletonHolder {
        /**
         * The holder class, and so the instance, is initialised on the first getInstance call; the
         * language runs that initialisation once, even with concurrent callers.
         */
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance(){
        return SingletonHolder.instance;
    }

    private com.zjsoft.baseadlib.a.a.b_2 interstitialLoader;

    public void loadAd(final Activity activity) {
        // The listener captures this activity, so the close and failure callbacks pass it to
        // destroy.
        com.zjsoft.baseadlib.a.d request = new com.zjsoft.baseadlib.a.d(new com.zjsoft.baseadlib.a.b.b_2() {

            @Override
            public void a(Context context) {//onAdLoaded
                Log.e("InterstitialAdManager", "Interstitial ad loaded");
            }

            @Override
            public void b(Context context) {//onAdClosed
                Analytics.logEvent(context, "\u5e7f\u544a", "\u5168\u5c4f", "\u5173\u95ed");
                // Clearing the loader here makes showAd return false until loadAd runs again.
                destroy(activity);
            }

            @Override
            public void a(Context context, com.zjsoft.baseadlib.a.b_2 baseError) {//onAdFailed
                Log.e("InterstitialAdManager", "Interstitial ad failed");
                destroy(activity);
            }

            @Override
            public void c(Context context) {//onAdClicked
                Log.e("InterstitialAdManager", "Interstitial ad clicked");
                Analytics.logEvent(context, "\u5e7f\u544a", "\u5168\u5c4f", "\u5e7f\u544a\u70b9\u51fb");
            }
        });
        // Each call creates a new loader in place of the last one, which is released first.
        destroy(activity);
        interstitialLoader = new com.zjsoft.baseadlib.a.a.b_2(activity, AdRequestFactory.createInterstitialRequest(activity, request));
    }

    public boolean showAd(Context context) {
        // Returns false when no loader exists or b() is false; otherwise it returns whatever a()
        // returns.
        if (interstitialLoader == null) {
            return false;
        }
        if (interstitialLoader.b()) {
            Log.e("Splash", "show Interstitial ads");

                boolean success = interstitialLoader.a();
                if (success) {
                    Log.e("Splash", "show Interstitial ads success");
                    Analytics.logEvent(context, "\u5e7f\u544a", "\u5168\u5c4f", "\u5e7f\u544a\u663e\u793a");
                }
                return success;
        }
        return false;
    }

    //销毁插屏广告
    public void destroy(Activity activity) {
        // Once the field is null, repeat calls do nothing.
        if (interstitialLoader != null) {
            interstitialLoader.a(activity);
            interstitialLoader = null;
        }
    }
}

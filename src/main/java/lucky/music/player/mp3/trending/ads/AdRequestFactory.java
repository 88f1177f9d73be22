/*
 * Each method fills the request it is given with one placement's source configuration, read per
 * activity from AdConfigReader, and returns what setSources returns, so calls can be chained. The
 * interstitial uses the playing-screen configuration, and the album banner uses the home album
 * card's.
 */
package lucky.music.player.mp3.trending.ads;

import android.app.Activity;

import lucky.music.player.mp3.trending.ads2.AdConfigReader;

/**
 * Gives each placement's request its ad sources, read from AdConfigReader.
 */
public class AdRequestFactory {
    public static com.zjsoft.baseadlib.a.d createHomeBannerRequest(Activity activity, com.zjsoft.baseadlib.a.d request) {
        return request.setSources(AdConfigReader.getHomeBannerJson(activity));
    }

    public static com.zjsoft.baseadlib.a.d createAlbumBannerRequest(Activity activity, com.zjsoft.baseadlib.a.d request) {
        return request.setSources(AdConfigReader.getHomeAlbumCardJson(activity));
    }

    public static com.zjsoft.baseadlib.a.d createPlayingCardRequest(Activity activity, com.zjsoft.baseadlib.a.d request) {
        return request.setSources(AdConfigReader.getPlayingCardJson(activity));
    }

    public static com.zjsoft.baseadlib.a.d createInterstitialRequest(Activity activity, com.zjsoft.baseadlib.a.d request) {
        return request.setSources(AdConfigReader.getPlayingIJson(activity));
    }

    // The home screen's funny ad is a home card.
    public static com.zjsoft.baseadlib.a.d createFunnyAdRequest(Activity activity, com.zjsoft.baseadlib.a.d request) {
        return request.setSources(AdConfigReader.getHomeCardJson(activity));
    }
}

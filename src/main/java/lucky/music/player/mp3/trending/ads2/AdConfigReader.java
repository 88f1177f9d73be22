/*
 * Reads ad settings from one JSON string fetched through a_2.l for the splash, playing-card and
 * home-banner slots. It returns fixed defaults when that string is empty, cannot be parsed, or
 * lacks the wanted key. The list getters instead fetch a separate string per slot through a_2.i
 * and fall back to a built-in JSON array when it is empty. Every getter fetches and parses again
 * on each call, so nothing is cached between calls.
 */
package lucky.music.player.mp3.trending.ads2;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class AdConfigReader {
    /**
     * Takes the splashAd object from the root JSON and lets Gson map it onto AdConfig; parse
     * errors are printed and swallowed, so callers always get a config. Example:
     * {"splashAd":{"enable":true,"interval":5000}} yields an enabled config with interval 5000 and
     * showTime 0.
     */
    public static AdConfig getSplashAdConfig(Context context) {
        AdConfig config = null;
        String configJson = com.zjsoft.baseadlib.b.a_2.l(context);


        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject rootJson = new JSONObject(configJson);
                if (rootJson != null) {
                    String json = rootJson.optString("splashAd", null);
                    if (!TextUtils.isEmpty(json)) {
                        config = new Gson().fromJson(json, AdConfig.class);
                        if (config != null) {
                            // ad test mode switch, false in this build
                            if ("online".equals("adTest"))
                                config.setEnable(true);
                            return config;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on an empty config, a missing or empty splashAd, Gson returning null, or any
        // exception.
        return new AdConfig(false, 86400000);
    }

    /**
     * Returns a disabled config before any JSON is read when the first b_2.a result is not larger
     * than the one computed for 320. Otherwise it follows the same lookup as the splash getter,
     * under playingCardAd.
     */
    public static AdConfig getPlayingCardAdConfig(Context context) {
        AdConfig config = null;
        String configJson = com.zjsoft.baseadlib.b.a_2.l(context);
        int width = com.zjsoft.funnyad.effects.b_2.a(context);
        int minWidth = com.zjsoft.funnyad.effects.b_2.a(context, 320.0F);
        if (width <= minWidth) {
            return new AdConfig(false, 0);
        }


        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject rootJson = new JSONObject(configJson);
                if (rootJson != null) {
                    String json = rootJson.optString("playingCardAd", null);
                    if (!TextUtils.isEmpty(json)) {
                        config = new Gson().fromJson(json, AdConfig.class);
                        if (config != null) {
                            return config;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the splash fallback, this default is enabled, with interval 3600000 and showTime
        // 10000.
        return new AdConfig(true, 3600000, 10000);
    }

    /**
     * A missing HomeBanner key counts as enabled; only a stored false or "false" turns the banner
     * off.
     */
    public static boolean isHomeBannerEnabled(Context context) {
        String configJson = com.zjsoft.baseadlib.b.a_2.l(context);

        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject rootJson = new JSONObject(configJson);
                if (rootJson != null) {
                    return rootJson.optBoolean("HomeBanner", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Gives BannerInterval from the root JSON, or 20 when the key is absent or not numeric, or
     * when the JSON is empty or broken.
     */
    public static int getBannerInterval(Context context) {
        String configJson = com.zjsoft.baseadlib.b.a_2.l(context);

        if (!TextUtils.isEmpty(configJson)) {
            try {
                JSONObject rootJson = new JSONObject(configJson);
                if (rootJson != null) {
                    return rootJson.optInt("BannerInterval", 20);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 20;
    }

    /**
     * Returns the raw JSON array string for the playing-card slot; the caller does the parsing.
     */
    public static String getPlayingCardJson(Context context) {
        String configJson = null;
        if ("online".equals("adTest")) {
            configJson = context.getSharedPreferences("AdTester", Context.MODE_PRIVATE).getString("AD_PLAYING_CARD", "[]");
            com.facebook.ads.e.a("YOUR_TEST_DEVICE_ID");
        } else {
            // Reads the value stored under AD_PLAYING_CARD through a_2.i.
            configJson = com.zjsoft.baseadlib.b.a_2.i(context, "AD_PLAYING_CARD");
        }


        // A null or empty stored value falls back to a three-entry array; the home getters below
        // use four entries.
        if (TextUtils.isEmpty(configJson)) {
            configJson = "[\"a-n-h\",\"a-n-r\", \"alt\"]";
        }
        return configJson;
    }

    /**
     * Same pattern as getPlayingCardJson, with key AD_HOME_CARD and a four-entry default.
     */
    public static String getHomeCardJson(Context context) {
        String configJson = null;
        if ("online".equals("adTest")) {
            configJson = context.getSharedPreferences("AdTester", Context.MODE_PRIVATE).getString("AD_HOME_CARD", "[\"a-n-h\",\"f-n-h\",\"a-n-r\", \"alt\"]");
            com.facebook.ads.e.a("YOUR_TEST_DEVICE_ID");
        } else {
            configJson = com.zjsoft.baseadlib.b.a_2.i(context, "AD_HOME_CARD");
        }


        if (TextUtils.isEmpty(configJson))
            configJson = "[\"a-n-h\",\"f-n-h\",\"a-n-r\", \"alt\"]";
        return configJson;
    }

    /**
     * Same pattern, with key AD_PLAYING_I; its default array differs from the card defaults.
     */
    public static String getPlayingIJson(Context context) {
        String configJson = null;
        if ("online".equals("adTest")) {
            configJson = context.getSharedPreferences("AdTester", Context.MODE_PRIVATE).getString("AD_PLAYING_I", "[\"a-i-h\",\"f-i-h\",\"a-i-r\", \"mop\"]");
            com.facebook.ads.e.a("YOUR_TEST_DEVICE_ID");
        } else {
            configJson = com.zjsoft.baseadlib.b.a_2.i(context, "AD_PLAYING_I");
        }


        if (TextUtils.isEmpty(configJson))
            configJson = "[\"a-i-h\",\"f-i-h\",\"a-i-r\", \"mop\"]";
        return configJson;
    }

    /**
     * Same pattern, with key AD_HOME_BANNER and the same default as the home card.
     */
    public static String getHomeBannerJson(Context context) {
        String configJson = null;
        if ("online".equals("adTest")) {
            configJson = context.getSharedPreferences("AdTester", Context.MODE_PRIVATE).getString("AD_HOME_BANNER", "[\"a-n-h\",\"f-n-h\",\"a-n-r\", \"alt\"]");
            com.facebook.ads.e.a("YOUR_TEST_DEVICE_ID");
        } else {
            configJson = com.zjsoft.baseadlib.b.a_2.i(context, "AD_HOME_BANNER");
        }


        if (TextUtils.isEmpty(configJson))
            configJson = "[\"a-n-h\",\"f-n-h\",\"a-n-r\", \"alt\"]";
        return configJson;
    }

    /**
     * Same pattern, with key AD_HOME_ALBUM_CARD and the same four-entry default.
     */
    public static String getHomeAlbumCardJson(Context context) {
        String configJson = null;
        if ("online".equals("adTest")) {
            configJson = context.getSharedPreferences("AdTester", Context.MODE_PRIVATE).getString("AD_HOME_ALBUM_CARD", "[\"a-n-h\",\"f-n-h\",\"a-n-r\", \"alt\"]");
            com.facebook.ads.e.a("YOUR_TEST_DEVICE_ID");
        } else {
            configJson = com.zjsoft.baseadlib.b.a_2.i(context, "AD_HOME_ALBUM_CARD");
        }


        if (TextUtils.isEmpty(configJson))
            configJson = "[\"a-n-h\",\"f-n-h\",\"a-n-r\", \"alt\"]";
        return configJson;
    }
}

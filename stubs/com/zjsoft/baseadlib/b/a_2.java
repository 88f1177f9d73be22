// Stand-in for the ad SDK's remote config. Ads are not served here: the config is never fetched,
// so every read is empty and the app's own defaults apply.
package com.zjsoft.baseadlib.b;

import android.content.Context;

public class a_2 {
    // The whole remote ad config (JSON object text).
    public static String l(Context context) {
        return "";
    }

    // One remote config value by key (JSON array text of ad sources).
    public static String i(Context context, String key) {
        return "";
    }
}

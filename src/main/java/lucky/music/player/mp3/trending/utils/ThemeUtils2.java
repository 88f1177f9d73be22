/*
 * Reads the boolean "dark_theme" from the default shared preferences on every call. All five
 * getters return that same key, so they can be used interchangeably.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/** The theme-engine key of the current theme: "dark_theme" when the dark_theme setting is on, else "light_theme". */
public class ThemeUtils2 {
    private static final String DARK = "dark_theme";
    private static final String LIGHT = "light_theme";

    public static String getThemeKey(Context context) {
        // Defaults to false, so the light key is used until the setting has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dark_theme", false) ? DARK : LIGHT;
    }

    public static String getThemeName(Context context) {
        return getThemeKey(context);
    }

    public static String getConfigKey(Context context) {
        return getThemeKey(context);
    }

    public static String getAteKey(Context context) {
        return getThemeKey(context);
    }

    public static String getATEKey(Context context) {
        return getThemeKey(context);
    }
}

// Stand-in for the theme engine's per-key config: static getters read a key's values from its own
// SharedPreferences file; an instance (from a_2.a) is the builder whose b() commits what it set.
// Nothing committed: readable defaults (theme attributes; dark text unless the key names "dark").
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

public class e {
    static final String PRIMARY = "primary_color";
    static final String TEXT_ON_PRIMARY = "text_color_on_primary";
    static final String TEXT_PRIMARY = "text_color_primary";
    static final String TEXT_SECONDARY = "text_color_secondary";
    static final String TINT = "tint_color";
    static final String PROMPT = "prompt_color";
    static final String COLORED_STATUS_BAR = "colored_status_bar";
    static final String COLORED_NAV_BAR = "colored_nav_bar";
    static final String LIGHT_STATUS_BAR_MODE = "light_status_bar_mode";
    static final String BACKGROUND_RES = "background_res";
    static final String NAV_ICON_COLOR = "navigation_icon_color";
    static final String NAV_TEXT_COLOR = "navigation_text_color";
    static final String ICON_PLAYLIST_CONFIRM = "icon_playlist_add_confirm";
    static final String ICON_ADS = "icon_ads";

    private final Context context;
    private final SharedPreferences.Editor editor;

    e(Context context, String key) {
        this.context = context;
        this.editor = prefs(context, key).edit();
    }

    static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("ate_config_" + (key == null ? "default" : key),
                Context.MODE_PRIVATE);
    }

    static boolean isDarkKey(String key) {
        return key != null && key.toLowerCase().contains("dark");
    }

    private static int attr(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    // ---- getters ----

    /** Primary (theme) colour; 1 to 3 stand for the background-image themes. */
    public static int c(Context context, String key) {
        SharedPreferences p = prefs(context, key);
        if (p.contains(PRIMARY)) return p.getInt(PRIMARY, 0);
        return attr(context, android.R.attr.colorPrimary, isDarkKey(key) ? 0xFF212121 : 0xFF3F51B5);
    }

    /**
     * Accent colour (progress bars, check boxes, highlights): the theme colour itself, or the
     * theme's colorAccent for image themes, light theme colours or when no colour was committed.
     */
    public static int e(Context context, String key) {
        SharedPreferences p = prefs(context, key);
        int primary = p.getInt(PRIMARY, 0);
        boolean usable = p.contains(PRIMARY) && Color.alpha(primary) == 255
                && !com.afollestad.appthemeengine.c.c_2.b(primary);
        return usable ? primary : attr(context, android.R.attr.colorAccent, 0xFFFF4081);
    }

    /** Primary text colour (titles). */
    public static int i(Context context, String key) {
        return prefs(context, key).getInt(TEXT_PRIMARY, isDarkKey(key) ? Color.WHITE : 0xDE000000);
    }

    /** Secondary text colour (subtitles, content). */
    public static int k(Context context, String key) {
        return prefs(context, key).getInt(TEXT_SECONDARY, isDarkKey(key) ? 0xB3FFFFFF : 0x8A000000);
    }

    /** Icon tint colour. */
    public static int y(Context context, String key) {
        return prefs(context, key).getInt(TINT, isDarkKey(key) ? Color.WHITE : 0x8A000000);
    }

    /** Background colour of prompts (toasts). */
    public static int w(Context context, String key) {
        SharedPreferences p = prefs(context, key);
        return p.contains(PROMPT) ? p.getInt(PROMPT, 0) : c(context, key);
    }

    /** Whether the status bar is coloured from the primary colour. */
    public static boolean m(Context context, String key) {
        return prefs(context, key).getInt(COLORED_STATUS_BAR, 1) != 0;
    }

    /** Whether the navigation bar is coloured from the primary colour. */
    public static boolean o(Context context, String key) {
        return prefs(context, key).getInt(COLORED_NAV_BAR, 0) != 0;
    }

    /** Light status bar mode: 0 off, 1 on, 2 decided from the colour. */
    public static int p(Context context, String key) {
        return prefs(context, key).getInt(LIGHT_STATUS_BAR_MODE, 0);
    }

    /** Window background drawable resource, 0 for none. */
    static int backgroundRes(Context context, String key) {
        return prefs(context, key).getInt(BACKGROUND_RES, 0);
    }

    // ---- builder ----

    private e put(String name, int value) {
        editor.putInt(name, value);
        return this;
    }

    private e putRes(String name, int colorRes) {
        return colorRes == 0 ? this : put(name, context.getColor(colorRes));
    }

    /** Primary colour. */
    public e b(int color) {
        return put(PRIMARY, color);
    }

    /** Colour of text and icons drawn on the primary colour (toolbar titles). */
    public e d(int color) {
        return put(TEXT_ON_PRIMARY, color);
    }

    /** Prompt background colour. */
    public e o(int color) {
        return put(PROMPT, color);
    }

    /** Primary text colour from a colour resource. */
    public e f(int colorRes) {
        return putRes(TEXT_PRIMARY, colorRes);
    }

    /** Secondary text colour from a colour resource. */
    public e h(int colorRes) {
        return putRes(TEXT_SECONDARY, colorRes);
    }

    /** Icon tint colour from a colour resource. */
    public e q(int colorRes) {
        return putRes(TINT, colorRes);
    }

    /** Navigation view icon colour from a colour resource. */
    public e l(int colorRes) {
        return putRes(NAV_ICON_COLOR, colorRes);
    }

    /** Navigation view text colour from a colour resource. */
    public e n(int colorRes) {
        return putRes(NAV_TEXT_COLOR, colorRes);
    }

    /** 1 colours the status bar from the primary colour, 0 leaves it black. */
    public e i(int colored) {
        return put(COLORED_STATUS_BAR, colored);
    }

    /** 1 colours the navigation bar from the primary colour, 0 leaves it black. */
    public e j(int colored) {
        return put(COLORED_NAV_BAR, colored);
    }

    /** Window background drawable resource (background-image themes). */
    public e p(int drawableRes) {
        return put(BACKGROUND_RES, drawableRes);
    }

    /** Ads icon drawable resource. */
    public e r(int drawableRes) {
        return put(ICON_ADS, drawableRes);
    }

    /** "Added to playlist" icon drawable resource. */
    public e s(int drawableRes) {
        return put(ICON_PLAYLIST_CONFIRM, drawableRes);
    }

    /** Commits everything set on this builder, so the getters return it from now on. */
    public void b() {
        editor.commit();
    }
}

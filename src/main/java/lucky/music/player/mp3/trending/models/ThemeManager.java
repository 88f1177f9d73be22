/*
 * Maps a theme index to colors from two array resources. It pushes the chosen colors, drawables
 * and text colors into a builder obtained from a_2.a for the current config key, then commits with
 * b(). Both color arrays are read once, cached in static fields and reordered so the two halves of
 * each resource array interleave. applyThemeColor turns a color into an index and delegates to
 * applyTheme; isLightTheme reads a stored value back through e.c.
 */
package lucky.music.player.mp3.trending.models;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

import com.afollestad.appthemeengine.a_2;
import com.afollestad.appthemeengine.e;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

public class ThemeManager {

    /**
     * Null until the first getter call; after that the same array is reused for the life of the
     * process.
     */
    private static int[] themeColors = null;
    private static int[] promptColors = null;
    /**
     * Indexed by theme value minus one (see getThemeBackground). Both arrays hold the same three
     * drawables, so the SDK check returns the same resource either way.
     */
    private static int[] themeBackgrounds = new int[]{R.drawable.theme_bg_0, R.drawable.theme_bg_1, R.drawable.theme_bg_2};
    private static int[] themeBackgroundsLegacy = new int[]{R.drawable.theme_bg_0, R.drawable.theme_bg_1, R.drawable.theme_bg_2};

    public static int[] getThemeColors(Context context) {
        if (themeColors == null) {
            TypedArray colors = context.getResources().obtainTypedArray(R.array.theme_colors);
            themeColors = new int[colors.length()];
            for (int i = 0; i < colors.length(); i++) {

                // Even slots read from the first half of the resource array and odd slots from the
                // second half. With 6 entries, i = 0..5 reads resource indices 0, 3, 1, 4, 2, 5.
                if (i % 2 == 0) {
                    themeColors[i] = colors.getColor(i / 2, Color.TRANSPARENT);
                } else {
                    themeColors[i] = colors.getColor((i + themeColors.length) / 2, Color.TRANSPARENT);
                }
            }

            // Releases the TypedArray; this must come after all the getColor calls.
            colors.recycle();
        }
        return themeColors;
    }

    public static int[] getPromptColors(Context context) {
        if (promptColors == null) {
            TypedArray colors = context.getResources().obtainTypedArray(R.array.theme_prompt_colors);
            promptColors = new int[colors.length()];
            for (int i = 0; i < colors.length(); i++) {

                // Uses the same interleave as getThemeColors, so promptColors[i] pairs with
                // themeColors[i] when both arrays have the same length.
                if (i % 2 == 0) {
                    promptColors[i] = colors.getColor(i / 2, Color.TRANSPARENT);
                } else {
                    promptColors[i] = colors.getColor((i + promptColors.length) / 2, Color.TRANSPARENT);
                }
            }

            colors.recycle();
        }
        return promptColors;
    }

    /**
     * Finds the first index whose cached color equals the given one by linear search. When nothing
     * matches, theme stays 0 and the first theme is applied.
     */
    public static void applyThemeColor(Context context, int color) {
        int[] colors = getThemeColors(context);
        int theme = 0;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                theme = i;
                break;
            }
        }
        applyTheme(context, theme >= 0 ? theme : 0);
    }

    /**
     * Theme value 1 maps to array slot 0; values outside 1..3 return 0. SDK 18 and above reads
     * themeBackgrounds, older devices the legacy array.
     */
    public static int getThemeBackground(final int theme) {
        int themeIndex = theme - 1;
        if (themeIndex < 0 || themeIndex >= themeBackgrounds.length) return 0;
        else {
            return Build.VERSION.SDK_INT >= 18 ? themeBackgrounds[themeIndex] : themeBackgroundsLegacy[themeIndex];
        }
    }

    public static void applyTheme(Context context, int theme) {

        int[] colors = getThemeColors(context);

        int[] promptColors = getPromptColors(context);

        // An out-of-range index returns before the builder is touched, so nothing is committed.
        // The index must also be valid for promptColors.
        if (theme < 0 || theme >= colors.length)
            return;

        final int currentColor = colors[theme];
        // Derived from the theme color and compared with it further down to choose the values
        // passed to i and j.
        int textColor = MusicUtils.getTextColor(currentColor);


        e builder = a_2.a(context, ThemeUtils2.getConfigKey(context));
        builder.o(promptColors[theme]).b(colors[theme])
                .d(textColor);


        boolean isLightTheme = false;
        // color values 1-3 stand for the background-image themes
        switch (currentColor) {

            case 1:
            case 2:
            case 3:
                // The color value itself is passed as the theme number, so color 1 selects
                // theme_bg_0.
                builder.p(getThemeBackground(currentColor));
                isLightTheme = true;
                break;
        }

        // The white add-confirm icon is the default; only the dark theme replaces it.
        builder.s(R.drawable.ic_playlist_add_confirm_white);
        if (currentColor == MusicUtils.DARK_THEME_COLOR) {
            builder.r(R.drawable.ic_action_ads_white);
            builder.s(R.drawable.ic_playlist_add_confirm);
        } else if (currentColor == MusicUtils.YELLOW_ICON_THEME_COLOR_2 || currentColor == MusicUtils.YELLOW_ICON_THEME_COLOR_1) {
            builder.r(R.drawable.ic_action_ads_yellow);
        } else {
            builder.r(R.drawable.ic_action_ads_common);
        }

        // When the text color equals the theme color, or for a background theme, i and j get 0;
        // otherwise they get 1.
        if (currentColor == textColor || isLightTheme) {
            builder.i(0)
                    .j(0);
        } else
            builder.i(1)
                    .j(1);
        if (isLightTheme) {
            builder.f(R.color.color_light_title)
                    .h(R.color.color_light_content)
                    .q(R.color.theme_tint_color_light)
                    .l(R.color.color_light_title)
                    .n(R.color.color_light_title);
        } else {
            builder.f(R.color.color_dark_title)
                    .h(R.color.color_dark_content)
                    .q(R.color.theme_tint_color_dark)
                    .l(R.color.ate_navigationview_normalicon_light)
                    .n(R.color.color_dark_title);
        }
        // Listeners are notified before builder.b() runs.
        MusicUtils.notifyThemeChanged(context);
        builder.b();
    }

    /**
     * Values 1 to 3 from e.c for the current config key count as light, matching the
     * background-image case in applyTheme; 0, negatives and 4 or above do not.
     */
    public static boolean isLightTheme(Context context) {
        final int theme = e.c(context, ThemeUtils2.getConfigKey(context));
        if (theme > 0 && theme < 4) return true;
        else return false;
    }
}

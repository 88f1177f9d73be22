/*
 * Gives screens the theme key that ThemeUtils2 chooses through getATEKey, with the overridden a()
 * returning that same key, so a subclass changes its theming by overriding getATEKey alone.
 */
package lucky.music.player.mp3.trending.activities;

import android.app.Activity;

import com.afollestad.appthemeengine.ATEActivity;

import lucky.music.player.mp3.trending.utils.ThemeUtils2;

/** Base of the screens themed by the theme engine from the current theme key, without the player service. */
public class BaseThemedActivity extends ATEActivity {

    /** The theme engine key the screen reads its colours from. */
    public String getATEKey() {
        return ThemeUtils2.getATEKey(this);
    }

    @Override
    public String a() {
        return getATEKey();
    }

    /** Puts the image theme's background behind the activity's window. */
    public void applyLightTheme(Activity activity) {
        ATEActivity.a(activity);
    }
}

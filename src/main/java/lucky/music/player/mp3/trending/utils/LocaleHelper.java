/*
 * Builds a context in the chosen language. It resolves the index through LanguageUtils.localeOf,
 * sets that locale as the default, and returns a context with the new configuration. With no valid
 * choice, the base context comes back unchanged.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Wraps a base context so an activity is built in the user's chosen language. */
public class LocaleHelper {

    /** language is an index into LanguageUtils.languageNames; -1 keeps the system language. */
    public static Context wrap(Context base, int language) {
        Locale locale = LanguageUtils.localeOf(language);
        if (locale == null) return base;
        Locale.setDefault(locale);
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        // The base context keeps its own configuration; only the returned context's resources use
        // the new locale.
        return base.createConfigurationContext(config);
    }
}

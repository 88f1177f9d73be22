/*
 * Maps a stored language index to a Locale and applies it. localeOf is the only range check, and
 * LocaleHelper uses it too. updateLocale sets the JVM default locale and rewrites the
 * configuration of both the given context's resources and the application's. The two arrays must
 * keep the same length and order, because only the index is stored.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** The languages the user can pick in settings, and switching the app to one of them. */
public class LanguageUtils {
    /** Shown in the language list; index i stands for LOCALES[i]. */
    public static final String[] languageNames = {
            "English", "Español", "Português", "Français", "Deutsch", "Italiano", "Русский",
            "Türkçe", "Bahasa Indonesia", "العربية", "हिन्दी", "日本語", "한국어", "简体中文"};

    /**
     * Entry i must be the same language as languageNames[i].
     */
    private static final Locale[] LOCALES = {
            Locale.ENGLISH, new Locale("es"), new Locale("pt"), Locale.FRENCH, Locale.GERMAN,
            Locale.ITALIAN, new Locale("ru"), new Locale("tr"), new Locale("in"), new Locale("ar"),
            new Locale("hi"), Locale.JAPANESE, Locale.KOREAN, Locale.SIMPLIFIED_CHINESE};

    /** The locale of a language index; null for no choice (-1) or an unknown index. */
    static Locale localeOf(int language) {
        // -1 and any out-of-range stored value both give null, and callers then leave the locale
        // alone.
        return language >= 0 && language < LOCALES.length ? LOCALES[language] : null;
    }

    /** Makes the language the default locale and applies it to the context's and the app's resources. */
    public static void updateLocale(Context context, int language) {
        Locale locale = localeOf(language);
        if (locale == null) return;
        // setDefault changes formatting for the whole process, not only the resources.
        Locale.setDefault(locale);
        apply(context.getResources(), locale);
        Context app = context.getApplicationContext();
        // The application's resources get the same locale so that strings loaded through them
        // match. This is skipped when the given context is already the application context.
        if (app != null && app != context) apply(app.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources res, Locale locale) {
        // Works on a copy of the current configuration and applies it through the deprecated
        // updateConfiguration call, which is why the warning is suppressed.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}

/*
 * At process start, records the application context in AppContext, counts one more launch in the
 * preferences, and applies the saved language to the locale before any screen is created.
 */
package lucky.music.player.mp3.trending;

import android.app.Application;

import lucky.music.player.mp3.trending.utils.AppContext;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.LanguageUtils;

/** The application: sets up what the code expects at start. */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        AppPreferences.getInstance(this).countLaunch();
        LanguageUtils.updateLocale(this, AppPreferences.getInstance(this).getLanguage());
    }
}

/*
 * Builds the settings screen from R.xml.preferences and attaches handlers to individual
 * preferences by key. The last_fm_cat and advanced categories are looked up and passed to root.e.
 * The language entry opens a single-choice dialog; a pick stores the language, updates the locale
 * and restarts SettingsActivity. The feedback, rate-us, lock-screen and scan entries each start
 * their own flow. The fragment registers itself with AppPreferences as a SharedPreferences change
 * listener, and x() calls dialogManager.dismissDialog() for dialogs shown through it.
 */
package lucky.music.player.mp3.trending.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.e;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.afollestad.materialdialogs.f;
import com.rateus.lib.RateUsDialog;
import com.rateus.lib.callback.RateUsErrorListener;
import com.rateus.lib.callback.RateUsListener;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.ScanActivity;
import lucky.music.player.mp3.trending.activities.SettingsActivity;
import lucky.music.player.mp3.trending.feedback.FeedbackHelper;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.DialogHelper;
import lucky.music.player.mp3.trending.utils.LanguageUtils;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.ThemeUtils2;

public class SettingsFragment extends e implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final boolean flagF = false;
    private final boolean flagE = false;
    private final boolean flagD = false;
    private DialogHelper dialogManager;
    /**
     * Set in a(Context) and read for the stored language and by applyLanguage, which casts it to
     * Activity, so the host must be an Activity.
     */
    private Context context;

    private String themeKey;
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        dialogManager = new DialogHelper();

    }

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
    }

    AppPreferences prefs;
    PreferenceCategory lastFmCategory;
    PreferenceCategory advancedCategory;
    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        // Captured here and read again in a(View, Bundle) for the divider check and theme
        // application.
        themeKey = ThemeUtils2.getThemeKey(getActivity());
        a(R.xml.preferences, rootKey);
        PreferenceScreen root = (PreferenceScreen) a("preference_screen_root");

        prefs = AppPreferences.getInstance(getActivity());
        lastFmCategory = (PreferenceCategory) a("last_fm_cat");
        advancedCategory = (PreferenceCategory) a("advanced");

        // The casts above assume both keys resolve to PreferenceCategory entries in
        // R.xml.preferences; any other type throws ClassCastException.
        root.e(lastFmCategory);
        root.e(advancedCategory);

        AppPreferences.getInstance(getActivity()).registerListener(this);
        Preference languageSetting = a("setting_language");
        languageSetting.a(preference -> {
            showLanguageDialog();
            return false;
        });

        // A value of 0 or more indexes LanguageUtils.languageNames directly, so it must be below
        // that array's length. A negative value shows the default-language label instead.
        int language = AppPreferences.getInstance(context).getLanguage();

        if (language >= 0) {
            languageSetting.a(LanguageUtils.languageNames[language]);
        }
        else {
            languageSetting.a(getString(R.string.setting_language_default));
        }

        Preference mSharePref = a("feedback");

        mSharePref.a(preference -> {
            FeedbackHelper.sendFeedback(getActivity());
            return true;
        });

        Preference mRateUsPref = a("rateUs");

        mRateUsPref.a(preference -> {
            showRateUs();
            return true;
        });



        Preference mTaskerPref = a("toggle_screen_lock_play");

        // The new value is cast to Boolean, so the entry must produce a boolean. Only a false
        // value is logged, and the handler returns true only when isAdded() holds.
        mTaskerPref.a((preference, o) -> {
            if (isAdded()) {

                if (!((Boolean) o)) {
                    Analytics.logEvent(getActivity(),"锁屏播放器","设置中关闭锁屏","");
                }
                return true;
            }
            return false;
        });

        Preference mVersionPref = a("version");
        mVersionPref.a(MusicUtils.getVersionName(getActivity()));
        Preference mScanLibPef = a("scan_library");

        mScanLibPef.a(preference -> {
            if (isAdded()) {
                openScanner();
            }
            return false;
        });

    }

    private void openScanner() {
        Intent intent = new Intent(getActivity(), ScanActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * onRated, onFeedback and onNeverAsk all store true through setHasRatedUs; only onLater stores
     * false.
     */
    private void showRateUs() {
        RateUsDialog rateUsDialog = new RateUsDialog();
        rateUsDialog.show(getActivity(), new RateUsListener() {
            @Override
            public void onRated() {
                prefs.setHasRatedUs(true);
            }

            @Override
            public void onFeedback() {
                prefs.setHasRatedUs(true);
            }

            @Override
            public void onNeverAsk() {
                prefs.setHasRatedUs(true);
            }

            @Override
            public void onLater() {
                prefs.setHasRatedUs(false);
            }
        }, new RateUsErrorListener() {
            @Override
            public void onEvent(String title, String message, String url, Long currentMillis) {
                // The timestamp supplied by the library is not used; 0 is logged in its place.
                Analytics.logEvent(getActivity(),title,message,url,0L);

            }

            @Override
            public void onError(String log, Throwable error, boolean isCaught) {
                Analytics.logError(getActivity(),log,error,isCaught);
            }
        });
    }

    @Override
    public void x() {
        super.x();
        // Dismisses any dialog that was shown through dialogManager, such as the language picker.
        dialogManager.dismissDialog();
    }

    /**
     * Lists every name in LanguageUtils.languageNames and passes the chosen position to
     * applyLanguage. The list order must therefore match the indices that setLanguage and
     * updateLocale expect.
     */
    private void showLanguageDialog() {
        int currentLang = new AppPreferences(getActivity()).getLanguage();
        f.a_2 languageDialog = new f.a_2(getActivity());

        languageDialog.a(LanguageUtils.languageNames)
                .a(currentLang, (dialog, view, which, text) -> {
                    applyLanguage(which);
                    return false;
                })
                .a(R.string.change_language_title);

        dialogManager.showDialog(languageDialog.b());
    }

    /**
     * The language is stored and the locale updated before SettingsActivity starts, so the new
     * screen is built with the chosen language. This activity is then finished, and message 8208
     * goes to MainActivity.dispatchMessage.
     */
    private void applyLanguage(int lang) {
        new AppPreferences(context).setLanguage(lang);
        LanguageUtils.updateLocale(context, lang);
        Intent intent = new Intent(context, SettingsActivity.class);
        startActivity(intent);
        ((Activity) context).finish();
        Message m = Message.obtain();
        m.what = 8208;
        MainActivity.dispatchMessage(m, 0);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {


    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        // The light divider replaces the default only when useLightDivider returns true for this
        // theme key.
        if (MusicUtils.useLightDivider(getActivity(),themeKey))
            setDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.light_divider, null));
        com.afollestad.appthemeengine.a_2.a(view, themeKey);

    }
}

/*
 * Typed getters and setters over the default SharedPreferences of the application context, with
 * one key constant per stored value. getInstance caches a single instance and replaces it when
 * called with a different application context. Each default lives in its getter, so a missing key
 * reads as, for example, true for most toggles and 0 for counts and times. Setters write with
 * apply, which changes memory at once and writes to disk later; setLanguage alone uses commit.
 */
package lucky.music.player.mp3.trending.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/** The app's settings and small stored values, kept in the default SharedPreferences. */
public class AppPreferences {
    // settings screen keys
    private static final String LOCK_SCREEN = "toggle_screen_lock_play";
    // other stored values
    private static final String LANGUAGE = "app_language";
    /**
     * These strings are the keys stored on disk. Renaming one makes the value already saved under
     * the old name unreachable, and its getter falls back to the default.
     */
    private static final String ANIMATIONS = "toggle_animations";
    private static final String SYSTEM_ANIMATIONS = "toggle_system_animations";
    private static final String GESTURES = "toggle_gestures";
    private static final String FULL_PLAYER_GESTURE = "toggle_full_player_gesture";
    private static final String SHOW_AUTO_PLAYLISTS = "toggle_show_auto_playlist";
    private static final String ALBUM_GRID = "toggle_album_grid";
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
    private static final String IGNORE_SHORT_FILE = "ignore_short_file";
    private static final String IGNORE_SHORT_SONG = "ignore_short_song";
    private static final String PLAYER_THEME_CHANGED = "player_theme_changed";
    private static final String HAS_RATED_US = "has_rated_us";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String LAST_INTERSTITIAL_TIME = "last_interstitial_time";
    private static final String CARD_AD_TIME = "card_ad_time";
    private static final String PLAYING_CARD_SHOW_TIME = "playing_card_show_time";
    private static final String LAST_ADDED_CUTOFF = "last_added_cutoff";

    /**
     * The instance handed out by getInstance. It is read and replaced only inside that
     * synchronized method.
     */
    private static AppPreferences instance;

    /**
     * Always the application context when one exists, so a cached instance never keeps an activity
     * alive.
     */
    private final Context app;
    private final SharedPreferences prefs;

    /**
     * The public constructor builds a separate object each time. Every such object still reads and
     * writes the same default preferences file.
     */
    public AppPreferences(Context context) {
        Context a = context.getApplicationContext();
        app = a != null ? a : context;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** One instance per application context (a new application, as in each test, gets a new one). */
    public static synchronized AppPreferences getInstance(Context context) {
        Context a = context.getApplicationContext();
        // Compares by identity with the context the cached instance was built on. Repeated calls
        // within one application therefore return the same object.
        if (instance == null || instance.app != (a != null ? a : context)) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    /**
     * SharedPreferences holds registered listeners weakly, so the caller must keep its own
     * reference or callbacks stop.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public boolean isLockScreenEnabled() {
        // Defaults to true. Only disableLockScreen writes this key, and it always writes false.
        return prefs.getBoolean(LOCK_SCREEN, true);
    }

    public void disableLockScreen() {
        prefs.edit().putBoolean(LOCK_SCREEN, false).apply();
    }

    /** Index into LanguageUtils.languageNames; -1 when the user made no choice. */
    public int getLanguage() {
        // The -1 default is what LanguageUtils.localeOf turns into null, so no locale is applied.
        return prefs.getInt(LANGUAGE, -1);
    }

    public void setLanguage(int language) {
        // commit writes synchronously, so the choice is on disk by the time this method returns.
        prefs.edit().putInt(LANGUAGE, language).commit();
    }

    public boolean isAnimationsEnabled() {
        return prefs.getBoolean(ANIMATIONS, true);
    }

    public boolean isSystemAnimationsEnabled() {
        return prefs.getBoolean(SYSTEM_ANIMATIONS, true);
    }

    /** Swipe gestures on the now playing screen. */
    public boolean areGesturesEnabled() {
        return prefs.getBoolean(GESTURES, true);
    }

    /** Swipe on the quick-controls bar opens the full player. */
    public boolean isFullPlayerGestureEnabled() {
        return prefs.getBoolean(FULL_PLAYER_GESTURE, true);
    }

    public boolean isAutoPlaylistShown() {
        return prefs.getBoolean(SHOW_AUTO_PLAYLISTS, true);
    }

    public boolean isAlbumGridEnabled() {
        return prefs.getBoolean(ALBUM_GRID, true);
    }

    public String getSongSortOrder() {
        // Defaults to the media store's own default order for audio rows.
        return prefs.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public String getAlbumSortOrder() {
        return prefs.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public String getAlbumSongSortOrder() {
        // Defaults to ordering an album's songs by track number.
        return prefs.getString(ALBUM_SONG_SORT_ORDER, MediaStore.Audio.Media.TRACK);
    }

    public void setAlbumSongSortOrder(String sortOrder) {
        prefs.edit().putString(ALBUM_SONG_SORT_ORDER, sortOrder).apply();
    }

    public boolean isIgnoreShortFile() {
        return prefs.getBoolean(IGNORE_SHORT_FILE, false);
    }

    public void setIgnoreShortFile(boolean ignore) {
        prefs.edit().putBoolean(IGNORE_SHORT_FILE, ignore).apply();
    }

    public boolean isIgnoreShortSong() {
        return prefs.getBoolean(IGNORE_SHORT_SONG, false);
    }

    public void setIgnoreShortSong(boolean ignore) {
        prefs.edit().putBoolean(IGNORE_SHORT_SONG, ignore).apply();
    }

    /** Set when the theme or the now playing style changes, so the now playing screen rebuilds. */
    public boolean isPlayerThemeChanged() {
        return prefs.getBoolean(PLAYER_THEME_CHANGED, false);
    }

    public void setPlayerThemeChanged(boolean changed) {
        prefs.edit().putBoolean(PLAYER_THEME_CHANGED, changed).apply();
    }

    public void setHasRatedUs(boolean rated) {
        prefs.edit().putBoolean(HAS_RATED_US, rated).apply();
    }

    public int getLaunchCount() {
        return prefs.getInt(LAUNCH_COUNT, 0);
    }

    /** Counts one start of the app; App calls it at start. */
    public void countLaunch() {
        // The count reads as 0 when absent, so the first call stores 1.
        prefs.edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public long getLastInterstitialTime() {
        // 0 means no time has been stored. Values come back exactly as callers stored them.
        return prefs.getLong(LAST_INTERSTITIAL_TIME, 0L);
    }

    public void setLastInterstitialTime(long time) {
        prefs.edit().putLong(LAST_INTERSTITIAL_TIME, time).apply();
    }

    public long getCardAdTime() {
        return prefs.getLong(CARD_AD_TIME, 0L);
    }

    public void setCardAdTime(long time) {
        prefs.edit().putLong(CARD_AD_TIME, time).apply();
    }

    public void setPlayingCardShowTime(long time) {
        prefs.edit().putLong(PLAYING_CARD_SHOW_TIME, time).apply();
    }

    /** "Last added" lists only songs added after this time (seconds, like DATE_ADDED); 0 when never cleared. */
    public long getLastAddedCutoff() {
        // clearLastAdded stores the current time divided by 1000. Until it has run, the cutoff is
        // 0.
        return prefs.getLong(LAST_ADDED_CUTOFF, 0L);
    }

    public void setLastAddedCutoff(long seconds) {
        prefs.edit().putLong(LAST_ADDED_CUTOFF, seconds).apply();
    }
}

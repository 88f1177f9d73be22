/*
 * Central place for moving between screens: detail screens are added as fragments into
 * R.id.fragment_container on top of the current one, while settings, search, equalizer, themes,
 * scanner, tag editor and now playing open as separate activities. Detail methods build one
 * FragmentTransaction, choose either a shared-element transition or fade animations, hide the
 * visible fragment, add the new one and push it onto the back stack so Back restores the hidden
 * screen. Several openers check AppPreferences to drop system animations, and navigation into
 * MainActivity goes through actions plus extras that reuse an existing MainActivity instead of
 * stacking a new one.
 */
package lucky.music.player.mp3.trending.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Pair;
import android.view.View;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.activities.EqualizerActivity;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.NowPlayingActivity;
import lucky.music.player.mp3.trending.activities.QueueActivity;
import lucky.music.player.mp3.trending.activities.ScanActivity;
import lucky.music.player.mp3.trending.activities.SearchActivity;
import lucky.music.player.mp3.trending.activities.SettingsActivity;
import lucky.music.player.mp3.trending.activities.SongTagEditorActivity;
import lucky.music.player.mp3.trending.activities.ThemeColorChooserActivity;
import lucky.music.player.mp3.trending.fragments.AlbumDetailFragment;
import lucky.music.player.mp3.trending.fragments.ArtistDetailFragment;
import lucky.music.player.mp3.trending.fragments.DirectoryDetailFragment;
import lucky.music.player.mp3.trending.fragments.FolderExplorerFragment;
import lucky.music.player.mp3.trending.fragments.GenreDetailFragment;
import lucky.music.player.mp3.trending.fragments.PlaylistDetailFragment;
import lucky.music.player.mp3.trending.models.Genre;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.nowplaying.BaseNowplayingFragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying1Fragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying2Fragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying3Fragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying4Fragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying5Fragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying6Fragment;
import lucky.music.player.mp3.trending.nowplaying.NowPlaying7Fragment;

/**
 * Stateless holder of static helpers; every Activity passed to a fragment method must be an
 * AppCompatActivity, since the cast happens before any try block and a plain Activity throws
 * ClassCastException to the caller.
 */
public class Navigator {

    @TargetApi(21)
    public static void showAlbumDetail(final Activity activity, long albumId, Pair<View, String> sharedViews) {
        // Records the screen name before any other work, so it is logged even if the transaction
        // fails later.
        CrashlyticsLogger.logToCrashlytics("专辑详情界面");
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // All three must hold for the shared-element path: API 21 or above, a source view
        // supplied, and animations enabled in preferences; failing any one, for example a null
        // sharedViews on a Lollipop device, gives the fade path.
        if (MusicUtils.isLollipop() && sharedViews != null && AppPreferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);
            // Links the tapped view to its transition name in this transaction; the same name goes
            // into newInstance, so the new fragment receives it together with the flag true.
            ft.addSharedElement(sharedViews.first, sharedViews.second);
            fragment = AlbumDetailFragment.newInstance(albumId, true, sharedViews.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            // Four animations: enter and exit for this commit, then pop-enter and pop-exit for
            // when Back reverses it, all fades here.
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = AlbumDetailFragment.newInstance(albumId, false, null);
        }
        // Looked up before the add, so this is the screen currently shown; null when the container
        // is empty, in which case nothing is hidden.
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                // Hiding rather than replacing keeps the previous fragment and its view state
                // alive; popping this back-stack entry removes the new fragment and shows this one
                // again.
                ft.hide(currentFragment);
            }
            ft.add(R.id.fragment_container, fragment);
            // commit is asynchronous and throws IllegalStateException if the activity has already
            // saved its state; the catch prints it and the user stays on the current screen.
            ft.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showAlbumDetail, but the fragment is built from a Genre object rather than an
     * id.
     */
    @TargetApi(21)
    public static void showGenreDetail(final Activity activity, Genre genre, Pair<View, String> sharedViews) {
        CrashlyticsLogger.logToCrashlytics("流派界面");
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (MusicUtils.isLollipop() && sharedViews != null && AppPreferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);
            ft.addSharedElement(sharedViews.first, sharedViews.second);
            fragment = GenreDetailFragment.newInstance(genre, true, sharedViews.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = GenreDetailFragment.newInstance(genre, false, null);
        }
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showAlbumDetail, keyed by artistId.
     */
    @TargetApi(21)
    public static void showArtistDetail(final Activity activity, long artistId, Pair<View, String> sharedViews) {
        CrashlyticsLogger.logToCrashlytics("艺术家详情界面");
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (MusicUtils.isLollipop() && sharedViews != null && AppPreferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);
            ft.addSharedElement(sharedViews.first, sharedViews.second);
            fragment = ArtistDetailFragment.newInstance(artistId, true, sharedViews.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = ArtistDetailFragment.newInstance(artistId, false, null);
        }
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showAlbumDetail with DirectoryDetailFragment, keyed by folderId.
     */
    @TargetApi(21)
    public static void showFolderDetail(final Activity activity, long folderId, Pair<View, String> sharedViews) {
        CrashlyticsLogger.logToCrashlytics("文件夹详情界面");
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (MusicUtils.isLollipop() && sharedViews != null && AppPreferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);
            ft.addSharedElement(sharedViews.first, sharedViews.second);
            fragment = DirectoryDetailFragment.newInstance(folderId, true, sharedViews.second);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = DirectoryDetailFragment.newInstance(folderId, false, null);
        }
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload passing -1 as songPosition.
     */
    public static void showPlaylistDetail(final Activity activity, String type, long id, String name, Pair<View, String> sharedViews) {
        showPlaylistDetail(activity, type, id, name, sharedViews, -1);
    }

    /**
     * Same transaction flow as showAlbumDetail; type, id, name and songPosition are all forwarded
     * to PlaylistDetailFragment unchanged.
     */
    @TargetApi(21)
    public static void showPlaylistDetail(final Activity activity, String type, long id, String name, Pair<View, String> sharedViews, int songPosition) {
        CrashlyticsLogger.logToCrashlytics("播放列表详情界面");
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        if (MusicUtils.isLollipop() && sharedViews != null && AppPreferences.getInstance(activity).isAnimationsEnabled()) {
            Transition transition = TransitionInflater.from(activity)
                    .inflateTransition(R.transition.image_transform);
            ft.addSharedElement(sharedViews.first, sharedViews.second);
            fragment = PlaylistDetailFragment.newInstance(type, id, name, true, sharedViews.second, songPosition);
            fragment.setSharedElementEnterTransition(transition);
        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            fragment = PlaylistDetailFragment.newInstance(type, id, name, false, null, songPosition);
        }
        Fragment currentFragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the artist in MainActivity, reusing an instance already in the stack.
     */
    public static void navigateToArtist(Context context, long id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_artist");
        intent.putExtra("artist_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes any activities above an existing MainActivity and
     * delivers this intent to it through onNewIntent rather than creating a second instance; the
     * action navigate_album and the album_id extra carry the request.
     */
    public static void navigateToAlbum(Context context, long id) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_album");
        intent.putExtra("album_id", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void openNowPlaying(final Activity activity, boolean determined) {
        Intent intent = new Intent(activity, NowPlayingActivity.class);
        // setFlags overwrites every flag already on the intent, so NO_ANIMATION must be set before
        // any addFlags call; here it is the only flag.
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        activity.startActivity(intent);
        // Called right after startActivity so the slide-up and half-fade pair replaces the default
        // transition for this launch.
        activity.overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_half_fade);
    }

    /**
     * Built but not started: the same CLEAR_TOP and SINGLE_TOP reuse of MainActivity as
     * navigateToAlbum, with action navigate_nowplaying and no extras, so the caller chooses how to
     * fire it.
     */
    public static Intent nowPlayingIntent(final Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("navigate_nowplaying");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Plain explicit intent with no action, flags or extras.
     */
    public static Intent queueIntent(final Context context) {
        Intent intent = new Intent(context, QueueActivity.class);
        return intent;
    }

    /**
     * Settings, theme chooser, search and equalizer share one pattern: optional NO_ANIMATION from
     * preferences, then a navigate_ action naming the target.
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_settings");
        activity.startActivity(intent);
    }

    public static void openThemeChooser(Activity activity) {
        Intent intent = new Intent(activity, ThemeColorChooserActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_themes");
        activity.startActivity(intent);
    }

    public static void openSearch(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_search");
        activity.startActivity(intent);
    }

    public static void openEqualizer(Activity activity) {
        Intent intent = new Intent(activity, EqualizerActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("navigate_equalizer");
        activity.startActivity(intent);
    }

    /**
     * Returned rather than started; the action settings_style_selector and the style_selector_what
     * extra carry selectorType to SettingsActivity under that key.
     */
    public static Intent settingsStyleIntent(Activity activity, String selectorType) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        if (!AppPreferences.getInstance(activity).isSystemAnimationsEnabled()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        intent.setAction("settings_style_selector");
        intent.putExtra("style_selector_what", selectorType);
        return intent;
    }

    /**
     * Maps a stored style name to its fragment; timber1 through timber7 pick the matching class
     * and any other name falls back to NowPlaying7Fragment. A null name throws
     * NullPointerException from the String switch.
     */
    public static Fragment createNowPlayingFragment(String name) {
        BaseNowplayingFragment fragment;
        switch (name) {
            case "timber1":
                fragment = new NowPlaying1Fragment();
                break;
            case "timber2":
                fragment = new NowPlaying2Fragment();
                break;
            case "timber3":
                fragment = new NowPlaying3Fragment();
                break;
            case "timber4":
                fragment = new NowPlaying4Fragment();
                break;
            case "timber5":
                fragment = new NowPlaying5Fragment();
                break;
            case "timber6":
                fragment = new NowPlaying6Fragment();
                break;
            case "timber7":
                fragment = new NowPlaying7Fragment();
                break;
            default:
                fragment = new NowPlaying7Fragment();
                break;
        }
        return fragment;
    }

    /**
     * Index for a style name: timber1 to timber6 give 1 to 6, timber7 gives 0 and so sits first,
     * and unknown names give 2. Null throws as in createNowPlayingFragment.
     */
    public static int nowPlayingStyleIndex(String name) {
        switch (name) {
            case "timber1":
                return 1;
            case "timber2":
                return 2;
            case "timber3":
                return 3;
            case "timber4":
                return 4;
            case "timber5":
                return 5;
            case "timber6":
                return 6;
            case "timber7":
                return 0;
            default:
                return 2;
        }
    }

    /**
     * Adds a fresh FolderExplorerFragment on each call, with no animations; unlike the detail
     * screens, the back-stack entry is named after the class, FolderExplorerFragment, so it can be
     * found or popped by that name.
     */
    public static void showHomeFragment(final Activity activity) {
        final FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        Fragment fragment = new FolderExplorerFragment();
        Fragment currentFragment = manager.findFragmentById(R.id.fragment_container);
        try {
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            ft.add(R.id.fragment_container, fragment);
            ft.addToBackStack(fragment.getClass().getSimpleName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The launch intent comes from SongTagEditorActivity.createIntent, which receives the song;
     * the screen name is logged first.
     */
    public static void openSongTagEditor(Context context, Song song) {
        CrashlyticsLogger.logToCrashlytics("歌曲Tag编辑界面");
        context.startActivity(SongTagEditorActivity.createIntent(context, song));
    }

    /**
     * Unlike the other openers, there is no preference check and no action, so ScanActivity always
     * opens with system animations.
     */
    public static void openScanner(Activity activity) {
        CrashlyticsLogger.logToCrashlytics("Scan Music界面");
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivity(intent);
    }

}

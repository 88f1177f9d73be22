/*
 * Hosts the now-playing fragment chosen by a stored theme id, together with ad timing and the
 * options menu. onCreate loads the fragment and checks whether an interstitial is due; onResume
 * reloads the fragment when the preferences flag a theme change. Ad timing state lives in
 * AppPreferences (launch count, card ad time, last interstitial time) and is compared with
 * intervals from AdConfigReader. Back presses may show a cover ad and an interstitial before
 * leaving, and finish plays a slide-out animation.
 */
package lucky.music.player.mp3.trending.activities;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.afollestad.appthemeengine.a.e;

import java.util.Calendar;

import lucky.music.player.mp3.trending.R;
import lucky.music.player.mp3.trending.ads.InterstitialAdManager;
import lucky.music.player.mp3.trending.ads.TimedCoverAdManager;
import lucky.music.player.mp3.trending.MusicPlayer;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.Analytics;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.ads2.AdConfig;
import lucky.music.player.mp3.trending.ads2.AdConfigReader;
import lucky.music.player.mp3.trending.dialogs.PlaylistDialog;

public class NowPlayingActivity extends BaseActivity implements com.afollestad.appthemeengine.a.a_2, e {

    private CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nowplaying);

        loadNowPlayingFragment();

        maybeShowInterstitial();
    }

    /**
     * A card time of 0 means timing has not started: once the launch count exceeds 9, it is
     * stamped with now, which starts the first interval instead of preloading. Later calls preload
     * the cover ad once the distance from that stamp reaches the interval; Math.abs makes a stamp
     * in the future count the same as one in the past. This method never moves the stamp.
     */
    private void showBannerAdIfDue() {
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        AdConfig adConfig = AdConfigReader.getPlayingCardAdConfig(this);

        if (adConfig.isEnable()) {
            long cardTime = appPrefs.getCardAdTime();
            if (cardTime == 0) {
                if (appPrefs.getLaunchCount() > 9) {
                    appPrefs.setCardAdTime(System.currentTimeMillis());
                }
            } else {
                if (Math.abs(System.currentTimeMillis() - appPrefs.getCardAdTime()) < adConfig.getInterval()) {
                    Log.e("NowPlayingActivity", "Still in card time interval");
                } else {
                    Log.e("NowPlayingActivity", "load banner ad");
                    TimedCoverAdManager.getInstance().preload(this);
                }
            }
        }
    }

    /**
     * Once the launch count exceeds 3, the first stamp is placed max(0, day − interval) in the
     * future. With a 6-hour interval the offset is 18 hours, so now − stamp first reaches 6 hours
     * a full day after stamping; with an interval longer than a day the offset is 0.
     */
    private void maybeShowInterstitial() {
        AppPreferences appPrefs = AppPreferences.getInstance(this);
        AdConfig interstitialConfig = AdConfigReader.getSplashAdConfig(this);

        if (interstitialConfig.isEnable()) {
            if (appPrefs.getLastInterstitialTime() == 0) {
                if (appPrefs.getLaunchCount() > 3) {
                    // set the initial interstital display time
                    long offset = Math.max(0L, 86400000L - interstitialConfig.getInterval());
                    AppPreferences.getInstance(this).setLastInterstitialTime(System.currentTimeMillis() + offset);
                }
            } else {
                if ("online".equals("adTest")) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(appPrefs.getLastInterstitialTime());
                    Log.e("ad_log", "last interstital show time:" + calendar.getTime().toString());
                }
                long interval = System.currentTimeMillis() - appPrefs.getLastInterstitialTime();
                if ("online".equals("adTest")) {
                    Log.e("ad_log", "interval:" + interval + " interval control:" + interstitialConfig.getInterval());
                }
                // Shows the ad only after at least 300 played seconds. The last-interstitial time
                // is not updated here; onBackPressed does that.
                if (System.currentTimeMillis() - appPrefs.getLastInterstitialTime() >= interstitialConfig.getInterval()) {
                    // check current song play time
                    subscriptions.add(Single.fromCallable(() -> {
                                return MusicPlayer.getPlayedSeconds();
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(playedSeconds -> {
                                if (playedSeconds < 300) {
                                    Log.e("ad_log", "Play time is less than 5 minutes");
                                } else {
                                    InterstitialAdManager.getInstance().showAd(this);
                                }


                            }, throwable -> throwable.printStackTrace()));
                }
            }
        }
    }

    private void loadNowPlayingFragment() {
        // Falls back to "timber7" when no theme id is stored, the same default onCreateOptionsMenu
        // uses.
        SharedPreferences prefs = getSharedPreferences("fragment_id", Context.MODE_PRIVATE);
        String themeId =  prefs.getString("nowplaying_fragment_id", "timber7");

        // For every theme except timber2, timber3 and timber4, the window background is removed.
        if (!"timber2".equals(themeId)
                && !"timber3".equals(themeId)
                && !"timber4".equals(themeId)) {
            getWindow().setBackgroundDrawable(null);
        }
        // commitAllowingStateLoss lets the replace go through even after state is saved, such as
        // on a reload from onResume.
        Fragment fragment = Navigator.createNowPlayingFragment(themeId);

        FragmentManager manager = getSupportFragmentManager();
        try {
            // Errors from the transaction are printed and not rethrown.
            manager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The card ad check runs only for the default timber7 theme.
        if (themeId.equals("timber7")) {
            showBannerAdIfDue();
        }
    }

    @Override
    protected void onDestroy() {
        // Streams are disposed first, then the fragment is removed, before super.onDestroy runs.
        subscriptions.clear();
        FragmentManager manager = getSupportFragmentManager();
        Fragment firstFragment = manager.findFragmentById(R.id.container);
        if (firstFragment != null) {
            try {
                manager.beginTransaction().remove(firstFragment).commitAllowingStateLoss();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logPageView(this, "全屏播放页面");
    }

    @Override
    public int b() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme",
                false) ? R.style.AppTheme_FullScreen_Dark : R.style.AppTheme_FullScreen_Light;
    }

    @Override
    public int q_() {
        return 2;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each theme change replaces the fragment once.
        if (AppPreferences.getInstance(this).isPlayerThemeChanged()) {
            AppPreferences.getInstance(this).setPlayerThemeChanged(false);
            loadNowPlayingFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playing, menu);
        // Searching is not offered in the now playing screen
        super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.action_search);

        SharedPreferences prefs = getSharedPreferences("fragment_id", Context.MODE_PRIVATE);
        String targetId = prefs.getString("nowplaying_fragment_id", "timber7");
        // The timber7 player hides the queue and equalizer entries.
        if ("timber7".equals(targetId)) {
            menu.removeItem(R.id.menu_queue);
            menu.removeItem(R.id.menu_equalizer);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                try {
                    onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.menu_equalizer:
                //loads the equalizer
                Analytics.logEvent(this, "全屏播放器点击情况", "均衡器", "");
                Intent eqIntent = new Intent(this, EqualizerActivity.class);
                startActivity(eqIntent);
                return true;
            case R.id.menu_player_theme:
                Analytics.logEvent(this, "全屏播放器点击情况", "播放器主题", "");
                Intent intent = Navigator.settingsStyleIntent(this, "style_selector_nowplaying");
                startActivity(intent);
                return true;
            case R.id.menu_queue:
                //loads the queue
                Analytics.logEvent(this, "全屏播放器点击情况", "队列", "");
                Intent mqIntent = new Intent(this, QueueActivity.class);
                startActivity(mqIntent);
                return true;
            case R.id.popup_song_addto_playlist:
                Analytics.logEvent(this, "全屏播放器点击情况", "添加至队列", "");
                // Passes the current song id as a one-element array to the playlist dialog.
                long[] ids = new long[]{PlaybackBroadcastHandler.currentSongId};
                PlaylistDialog.newInstance(ids).show(getSupportFragmentManager(), "ADD_PLAYLIST");
                return true;
            case R.id.popup_song_delete:
                Analytics.logEvent(this, "全屏播放器点击情况", "移除歌曲", "");
                // Deletion needs the current song's title, so it is skipped when no current song
                // is set.
                if (PlaybackBroadcastHandler.currentSong != null) {
                    long[] delIds = new long[]{PlaybackBroadcastHandler.currentSongId};
                    MusicUtils.deleteTracks(this, PlaybackBroadcastHandler.currentSong.title, delIds);
                }
                return true;

            case R.id.popup_song_share:
                Analytics.logEvent(this, "全屏播放器点击情况", "分享歌曲", "");
                MusicUtils.shareTrack(this, PlaybackBroadcastHandler.currentSongId);
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if ("online".equals("adTest")) {
            Log.e("ad_log", "Plaing back pressed");
        }
        Analytics.logEvent(this, "全屏播放器点击情况", "返回", "");
        TimedCoverAdManager.getInstance().showAd(this, (android.view.ViewGroup) findViewById(R.id.container));
        AdConfig intertisialConfig = AdConfigReader.getSplashAdConfig(this);
        if (!intertisialConfig.isEnable()) {
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // No Math.abs, as in maybeShowInterstitial: a stamp in the future keeps waiting.
            long interval = System.currentTimeMillis() - AppPreferences.getInstance(this).getLastInterstitialTime();
            if (interval > intertisialConfig.getInterval() && InterstitialAdManager.getInstance().showAd((Context) this)) {
                if ("online".equals("adTest")) {
                    Log.e("ad_log", "set last interstital show time:" + Calendar.getInstance().getTime().toString());
                }
                AppPreferences.getInstance(this).setLastInterstitialTime(System.currentTimeMillis());
            }
            try {
                super.onBackPressed();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Slide the now playing activity out of the screen
        overridePendingTransition(0, R.anim.activity_bottom_out);
    }
}

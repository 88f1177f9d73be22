/*
 * Drives the lock-screen player over two ten-second songs that MainActivity has started playing.
 * Every test goes through screenOff(), which sends the screen-off broadcast, builds
 * LockScreenActivity from the intent the app started and waits for its title to fill. The state
 * checked is shared: PlaybackBroadcastHandler's static fields and the app's preferences. setUp
 * must leave playback running and the started-activity list empty before any broadcast.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import lucky.music.player.mp3.trending.activities.LockScreenActivity;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.utils.AppPreferences;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** The lock-screen player: brought up by screen-off while playing, its controls, unlock, turning it off. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "First", null, 1);
        TestHost.song(music, "b.wav", 10, "Beta", "Bob", "Second", null, 2);
        app = TestHost.start(music);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        // Playing from index 0 makes Alpha current, so the first lock screen shows Alpha.
        MusicPlayer.playAll(app, TestHost.ids("Alpha", "Beta"), 0, -1, MusicUtils.IdType.NA, false);
        // The started-activity list is drained right after this, so screenOff() sees only the
        // activity its own broadcast asks for.
        TestHost.idle();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Sends screen-off and starts the activity it asked for; null when it asked for none. */
    private LockScreenActivity screenOff() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // null means screen-off asked for no activity, which the last test expects once the lock
        // screen is turned off.
        if (started == null) return null;
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        // The title is polled rather than read at once, so assertions never see the empty view.
        TestHost.waitUntil(() -> TestHost.text(lock, R.id.tv_song_title).length() > 0);
        return lock;
    }

    @Test
    public void screenOffWhilePlayingShowsTheSong() throws Exception {
        LockScreenActivity lock = screenOff();
        assertEquals("Alpha", TestHost.text(lock, R.id.tv_song_title));
        // The artist view carries its own leading separator, and the ten-second song shows as
        // 0:10.
        assertEquals(" - Ann", TestHost.text(lock, R.id.tv_song_artist));
        assertEquals("0:10", TestHost.text(lock, R.id.tv_song_duration));
        // The clock is only checked for text, since its value depends on the current time.
        assertFalse(TestHost.text(lock, R.id.tv_time).isEmpty());
    }

    @Test
    public void controlsChangeWhatPlays() throws Exception {
        LockScreenActivity lock = screenOff();
        // Next moves from Alpha to Beta in the two-song queue; both the title view and the
        // handler's current song must follow.
        lock.findViewById(R.id.iv_btn_next).performClick();
        TestHost.waitUntil(() -> TestHost.text(lock, R.id.tv_song_title).equals("Beta"));
        assertEquals("Beta", PlaybackBroadcastHandler.currentSong.title);
        lock.findViewById(R.id.iv_btn_play_pause).performClick();
        // Play/pause toggles the running playback to paused; the handler's flag is polled until
        // the change arrives.
        TestHost.waitUntil(() -> !PlaybackBroadcastHandler.isPlaying);
    }

    @Test
    public void slidingTheDrawerClosedOrUnlockingTheDeviceCloses() throws Exception {
        LockScreenActivity lock = screenOff();
        ((DrawerLayout) lock.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END, false);
        // Closing the end drawer without animation is enough to finish the activity.
        assertTrue(lock.isFinishing());
        // A second screen-off must bring up a new lock screen, showing that closing the drawer did
        // not turn the feature off.
        LockScreenActivity again = screenOff();
        // The user-present broadcast, sent on unlock, finishes the open lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        TestHost.idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void turningItOffFromItsMenuStopsItComingBack() throws Exception {
        LockScreenActivity lock = screenOff();
        lock.findViewById(R.id.iv_popup_menu).performClick();
        // The popup's positive button confirms turning the lock screen off.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(lock.isFinishing());
        assertFalse(AppPreferences.getInstance(app).isLockScreenEnabled());
        // Turning it off leaves the music playing, and a later screen-off starts no activity, so
        // screenOff() returns null.
        assertTrue(PlaybackBroadcastHandler.isPlaying);
        assertNull(screenOff());
    }
}

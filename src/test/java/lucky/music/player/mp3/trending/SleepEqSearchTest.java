/*
 * Robolectric tests run against the app started on a temporary folder of three songs, with a fresh
 * MainActivity built in setUp. The sleep timer test starts playback through MusicPlayer, picks a
 * duration in the timer dialog and moves the main looper's clock to either side of it, reading
 * PlaybackBroadcastHandler.isPlaying. The equalizer test swaps in shadows for the audio effect and
 * reads its levels. The search test types into SearchActivity and plays a result.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import lucky.music.player.mp3.trending.activities.EqualizerActivity;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.SearchActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** Sleep timer, equalizer and search, in the started app. */
@RunWith(RobolectricTestRunner.class)
public class SleepEqSearchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 300, "Alpha", "Ann", "First", "Rock", 1);
        TestHost.song(music, "b.wav", 300, "Beta", "Ann", "First", "Rock", 2);
        TestHost.song(music, "c.wav", 10, "Gamma", "Bob", "Second", "Jazz", 1);
        TestHost.start(music);
        // The repository is a shared singleton, so it is cleared here to keep songs from an
        // earlier test out of this activity.
        SongRepository.getInstance().clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
    }

    @Test
    public void sleepTimerFromTheMenuStopsPlaybackAfterFifteenMinutes() throws Exception {
        // Queues Alpha and Beta from the first position; the wait returns once the broadcast
        // handler reports playback.
        MusicPlayer.playAll(activity, TestHost.ids("Alpha", "Beta"), 0, -1, MusicUtils.IdType.NA, false);
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying);
        shadowOf(activity).clickMenuItem(R.id.action_sleep_timer);
        TestHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_item5).getVisibility());
        // Taken before the click, so due is the earliest time a fifteen minute timer can fire.
        long due = SystemClock.uptimeMillis() + 15 * 60 * 1000L;
        dialog.findViewById(R.id.tv_item1).performClick();
        // The dialog sets the timer on a background job and closes at once, dropping the jobs not
        // yet started when the main looper runs: that waits until the service has scheduled it.
        long end = System.currentTimeMillis() + 3000;
        // Polls wall time without running the looper: once the latest task scheduled on the main
        // looper reaches due, the timer has been posted.
        while (shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < due) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        TestHost.idle();
        assertFalse(dialog.isShowing());
        // 14 minutes stays short of the timer, and 2 more pass it at 16 minutes, so playback must
        // stop between the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertTrue(PlaybackBroadcastHandler.isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(PlaybackBroadcastHandler.isPlaying);
    }

    /**
     * The two shadows stand in for the device's audio effects, so an Equalizer can be created and
     * its latest instance inspected through DeviceEffect.latest.
     */
    @Test
    @Config(shadows = {TestHost.DeviceEffect.class, TestHost.DeviceEqualizer.class})
    public void equalizerShowsTheBandsAndPresetsOfThePlayersSessionAndChangesThem() throws Exception {
        Navigator.openEqualizer(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, intent).setup().get();
        Equalizer eq = (Equalizer) TestHost.DeviceEffect.latest.effect;
        // The equalizer is attached to the player's own audio session.
        assertEquals(MusicPlayer.getAudioSessionId(), TestHost.DeviceEffect.latest.session);
        assertTrue(eq.getEnabled());
        ViewGroup bands = (ViewGroup) screen.findViewById(R.id.eq_bands);
        assertEquals(5, bands.getChildCount());
        View band1 = bands.getChildAt(1);
        // Band 1 is the second of five rows; its label and level come from the equalizer shadow.
        assertEquals("230 Hz", ((TextView) band1.findViewById(R.id.eq_band_freq)).getText());
        assertEquals("+3.0 dB", ((TextView) band1.findViewById(R.id.eq_band_value)).getText());

        Spinner presets = (Spinner) screen.findViewById(R.id.eq_presets);
        assertEquals(3, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(2));
        // Position 2 selects preset 1, so the spinner's first entry is not one of the equalizer's
        // presets.
        presets.getOnItemSelectedListener().onItemSelected(presets, null, 2, 2);
        assertEquals(1, eq.getCurrentPreset());

        SeekBar bar = (SeekBar) band1.findViewById(R.id.eq_band_level);
        // The asserted numbers fit a bar whose midpoint is 1500: progress 2100 sets 2100 − 1500 =
        // 600 millibels, shown as +6.0 dB.
        assertEquals(3000, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2100, true);
        assertEquals(600, eq.getBandLevel((short) 1));
        assertEquals("+6.0 dB", ((TextView) band1.findViewById(R.id.eq_band_value)).getText());
    }

    @Test
    public void searchListsMatchingSongsPlaysATappedOneAndFindsNothingForEmptyText() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText text = (EditText) search.findViewById(R.id.search_text);
        ListView list = (ListView) search.findViewById(R.id.search_results);
        // Matches by artist: both of Ann's songs are listed, and Gamma by Bob is not.
        text.setText("ann");
        // The result list fills asynchronously, so the count is awaited.
        TestHost.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Alpha", ((Song) list.getAdapter().getItem(0)).title);
        assertEquals("Beta", ((Song) list.getAdapter().getItem(1)).title);
        // Clicking position 1 must start the second result, Beta.
        list.performItemClick(null, 1, 1);
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Beta".equals(PlaybackBroadcastHandler.currentSong.title));
        // Empty text clears the list and shows the empty-state view instead of matching every
        // song.
        text.setText("");
        TestHost.idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty).getVisibility());
    }
}

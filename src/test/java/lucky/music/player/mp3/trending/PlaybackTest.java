/*
 * Plays songs a, b and c (10, 20 and 30 s) from index 1 and checks the service's rules by calling
 * MusicPlayer directly. Time passes only when advance() idles the main looper. Song ends,
 * previous's restart rule and the repeat modes are reached by advancing past a song's length.
 * PlaybackBroadcastHandler's static fields report which song is current and whether it is playing.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** The service's playback rules, bound by the started MainActivity (the screens' controls are tested with them). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "a", "x", "y", null, 1);
        TestHost.song(music, "b.wav", 20, "b", "x", "y", null, 2);
        TestHost.song(music, "c.wav", 30, "c", "x", "y", null, 3);
        app = TestHost.start(music);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        ids = TestHost.ids("a", "b", "c");
        MusicPlayer.playAll(app, ids, 1, -1, MusicUtils.IdType.NA, false);
        TestHost.idle();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void previousRestartsALateSongUnlessForcedAndTheEndPlaysTheNext() {
        advance(5);
        // Five seconds into b the position is at least 4000 ms, late enough that previous restarts
        // the song instead of going back.
        assertTrue(MusicPlayer.getPosition() >= 4000);
        // An unforced previous on a late song restarts b at 0; the forced previous below then
        // moves to a.
        MusicPlayer.previous(app, false);
        TestHost.idle();
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
        assertEquals(0, MusicPlayer.getPosition());
        advance(5);
        MusicPlayer.previous(app, true);
        TestHost.idle();
        assertEquals(ids[0], PlaybackBroadcastHandler.currentSongId);
        // a lasts 10 s, so 11 s later it has ended and b plays next.
        advance(11);
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
        assertTrue(PlaybackBroadcastHandler.isPlaying);
    }

    @Test
    public void repeatOneReplaysMoveKeepsTheCurrentSongAndShuffleStartsWithIt() {
        MusicPlayer.setMode(MusicPlayer.RepeatMode.LOOP_ONE);
        // Advancing 21 s passes b's 20 s end; LOOP_ONE replays b instead of moving on to c.
        advance(21);
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
        MusicPlayer.setMode(MusicPlayer.RepeatMode.LOOP_ALL);
        // Trace from a,b,c with b at index 1: playNext inserts a after b, giving a,b,a,c;
        // addToQueue appends b, giving a,b,a,c,b; moving index 4 to 0 gives b,a,b,a,c and shifts
        // the current b to index 2.
        MusicPlayer.playNext(app, new long[]{ids[0]}, -1, MusicUtils.IdType.NA);
        MusicPlayer.addToQueue(app, new long[]{ids[1]}, -1, MusicUtils.IdType.NA);
        MusicPlayer.moveQueueItem(4, 0);
        assertEquals(Arrays.toString(new long[]{ids[1], ids[0], ids[1], ids[0], ids[2]}), Arrays.toString(MusicPlayer.getQueue()));
        assertEquals(2, MusicPlayer.getCurrentIndex());
        // Shuffling puts the current song first, so index 0 holds b.
        MusicPlayer.toggleShuffle();
        TestHost.idle();
        assertEquals(MusicPlayer.RepeatMode.SHUFFLE_ALL, MusicPlayer.getRepeatMode());
        assertEquals(0, MusicPlayer.getCurrentIndex());
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
    }

    @Test
    public void theQueuesEndStopsWithRepeatOffAndWrapsWithRepeatAll() {
        MusicPlayer.setMode(MusicPlayer.RepeatMode.LOOP_NONE);
        // Under LOOP_NONE b ends within 21 s and c plays; c's 30 s end stops playback with c still
        // current.
        advance(21);
        assertEquals(ids[2], PlaybackBroadcastHandler.currentSongId);
        advance(31);
        assertFalse(PlaybackBroadcastHandler.isPlaying);
        assertEquals(ids[2], PlaybackBroadcastHandler.currentSongId);
        MusicPlayer.setMode(MusicPlayer.RepeatMode.LOOP_ALL);
        // Resuming under LOOP_ALL and passing c's end wraps around to a at the head of the queue.
        MusicPlayer.playOrPause();
        TestHost.idle();
        advance(31);
        assertEquals(ids[0], PlaybackBroadcastHandler.currentSongId);
        assertTrue(PlaybackBroadcastHandler.isPlaying);
    }
}

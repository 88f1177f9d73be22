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
import java.util.List;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** Playback through the real service, bound by the started MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private long[] ids = new long[3];

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "a", "x", "y", null, 1);
        TestHost.song(music, "b.wav", 20, "b", "x", "y", null, 2);
        TestHost.song(music, "c.wav", 30, "c", "x", "y", null, 3);
        app = TestHost.start(music);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        List<Song> songs = SongRepository.getInstance().getSongs().blockingFirst();
        for (Song s : songs) ids[s.title.charAt(0) - 'a'] = s.id;
        MusicPlayer.playAll(app, ids, 1, -1, MusicUtils.IdType.NA, false);
        TestHost.idle();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playPauseSeekNextPreviousAndEndOfSong() {
        assertTrue(MusicPlayer.isConnected());
        assertTrue(PlaybackBroadcastHandler.isPlaying);
        assertEquals("b", PlaybackBroadcastHandler.currentSong.title);
        advance(5);
        assertTrue(MusicPlayer.getPosition() >= 4000);
        MusicPlayer.playOrPause();
        TestHost.idle();
        assertFalse(PlaybackBroadcastHandler.isPlaying);
        MusicPlayer.seek(12000);
        TestHost.idle();
        assertEquals(12000, MusicPlayer.getPosition());
        MusicPlayer.playOrPause();
        MusicPlayer.next();
        TestHost.idle();
        assertEquals(ids[2], PlaybackBroadcastHandler.currentSongId);
        MusicPlayer.previous(app, true);
        TestHost.idle();
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
        advance(21);
        assertEquals(ids[2], PlaybackBroadcastHandler.currentSongId);
        assertTrue(PlaybackBroadcastHandler.isPlaying);
    }

    @Test
    public void repeatShuffleAndQueueOrder() {
        MusicPlayer.setMode(MusicPlayer.RepeatMode.LOOP_ONE);
        advance(21);
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
        MusicPlayer.setMode(MusicPlayer.RepeatMode.LOOP_ALL);
        MusicPlayer.playNext(app, new long[]{ids[0]}, -1, MusicUtils.IdType.NA);
        long[] q = MusicPlayer.getQueue();
        assertEquals(ids[0], q[2]);
        MusicPlayer.addToQueue(app, new long[]{ids[1]}, -1, MusicUtils.IdType.NA);
        assertEquals(ids[1], MusicPlayer.getQueue()[4]);
        MusicPlayer.moveQueueItem(4, 0);
        assertEquals(ids[1], MusicPlayer.getQueue()[0]);
        assertEquals(2, MusicPlayer.getCurrentIndex());
        MusicPlayer.toggleShuffle();
        TestHost.idle();
        assertEquals(MusicPlayer.RepeatMode.SHUFFLE_ALL, MusicPlayer.getRepeatMode());
        assertEquals(0, MusicPlayer.getCurrentIndex());
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
    }

    @Test
    public void sleepTimerStopsPlayback() {
        MusicPlayer.setSleepTimer(60000L);
        advance(5);
        assertTrue(PlaybackBroadcastHandler.isPlaying);
        advance(56);
        assertFalse(PlaybackBroadcastHandler.isPlaying);
    }
}

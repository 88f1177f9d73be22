/*
 * Plays Alpha, Beta and Gamma (10, 20 and 30 s) from index 1, so Beta by Ann is current, then
 * opens NowPlayingActivity in a style chosen through a shared preference, or opens QueueActivity.
 * open() writes the style, builds the activity and waits until its title matches the handler's
 * current song. Tests then click views or send touches and poll the player or handler until the
 * expected state arrives. The drag and ring tests compute touch points from laid-out view bounds,
 * so they need layout to have run first.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;

import lucky.music.player.mp3.trending.activities.EqualizerActivity;
import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.NowPlayingActivity;
import lucky.music.player.mp3.trending.activities.QueueActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.loaders.PlaylistSongs;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.widgets.CircularSeekBar;

/** Now playing in its seven styles, its controls and menu, and the queue screen, while a list plays. */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingQueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    /**
     * Song ids in the order Alpha, Beta, Gamma, which is also the queue order setUp plays.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "First", null, 1);
        TestHost.song(music, "b.wav", 20, "Beta", "Ann", "First", null, 2);
        TestHost.song(music, "c.wav", 30, "Gamma", "Bob", "Second", null, 3);
        app = TestHost.start(music);
        // The repository is cleared before MainActivity starts, so it loads this test's folder
        // rather than anything it held earlier.
        SongRepository.getInstance().clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestHost.idle();
        ids = TestHost.ids("Alpha", "Beta", "Gamma");
        // Index 1 makes Beta current; the artist check, the 20 s ring and the favourite test all
        // rely on it.
        MusicPlayer.playAll(app, ids, 1, -1, MusicUtils.IdType.NA, false);
        TestHost.idle();
    }

    @Test
    public void everyStyleShowsTheSongAndTheMovingElapsedTime() throws Exception {
        // Style names run from timber1 to timber7.
        for (int style = 1; style <= 7; style++) {
            ActivityController<NowPlayingActivity> controller = open("timber" + style);
            NowPlayingActivity activity = controller.get();
            assertEquals("Ann", TestHost.text(activity, R.id.song_artist));
            MusicPlayer.seek(0);
            // Seeking to 0 and idling three seconds must make the elapsed time read 0:03, or 3, in
            // every style.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // For style 4 the check reads timelyView15's content description instead of
            // song_elapsed_time.
            if (style == 4) {
                TestHost.waitUntil(() -> "3".equals(String.valueOf(activity.findViewById(R.id.timelyView15).getContentDescription())));
            } else {
                TestHost.waitUntil(() -> "0:03".equals(TestHost.text(activity, R.id.song_elapsed_time)));
            }
            // Each activity is torn down before the next style is written, so only one
            // NowPlayingActivity is alive per pass.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void controlsPauseSkipSeekAndCycleTheRepeatMode() throws Exception {
        NowPlayingActivity activity = open("timber1").get();
        // The first click pauses the playing Beta and the second resumes it.
        activity.findViewById(R.id.playpausewrapper).performClick();
        TestHost.waitUntil(() -> !PlaybackBroadcastHandler.isPlaying);
        activity.findViewById(R.id.playpausewrapper).performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying);
        // Next goes from Beta to Gamma and previous goes back to Beta; the title view is polled
        // because it changes only after playback does.
        activity.findViewById(R.id.next).performClick();
        TestHost.waitUntil(() -> "Gamma".equals(TestHost.text(activity, R.id.song_title)));
        activity.findViewById(R.id.previous).performClick();
        TestHost.waitUntil(() -> "Beta".equals(TestHost.text(activity, R.id.song_title)));
        activity.findViewById(R.id.shuffle).performClick();
        TestHost.waitUntil(() -> MusicPlayer.getRepeatMode() == MusicPlayer.RepeatMode.SHUFFLE_ALL);

        // style 3's ring on a 20 s song: touching it at three o'clock seeks to 5 s, lifting at six o'clock to 10 s.
        // Each seek is awaited before the next event: Robolectric's MediaPlayer is not thread-safe, and a seek
        // from the player thread while the last one completes on the main looper can leave it at 0.
        CircularSeekBar ring = (CircularSeekBar) open("timber3").get().findViewById(R.id.song_progress_circular);
        // The ring has no width before layout, and the touch points below are derived from its
        // size.
        TestHost.waitUntil(() -> ring.getWidth() > 0);
        float x = ring.getWidth() / 2f, y = ring.getHeight() / 2f;
        // Example: a 300 px square ring at density 1 gives a radius of 150 - 12 = 138 px from its
        // centre.
        float radius = Math.min(ring.getWidth(), ring.getHeight()) / 2f - 12 * ring.getResources().getDisplayMetrics().density;
        TestHost.touch(ring, MotionEvent.ACTION_DOWN, x + radius, y);
        // The 100 ms tolerance absorbs rounding of the touch angle and the small advance of
        // playback.
        TestHost.waitUntil(() -> Math.abs(MusicPlayer.getPosition() - 5000) < 100);
        TestHost.touch(ring, MotionEvent.ACTION_UP, x, y + radius);
        TestHost.waitUntil(() -> Math.abs(MusicPlayer.getPosition() - 10000) < 100);
    }

    @Test
    public void favouriteTapPutsTheSongInTheFavouritesList() throws Exception {
        NowPlayingActivity activity = open("timber6").get();
        activity.findViewById(R.id.favourite).performClick();
        // ids[1] is Beta, the current song, and it must be the first entry of the favourite
        // playlist read back.
        TestHost.waitUntil(() -> FavouriteManager.isFavourite(app, ids[1]));
        List<Song> favourites = PlaylistSongs.getSongs(app, FavouriteManager.getFavouritePlaylistId(app));
        assertEquals("Beta", favourites.get(0).title);
    }

    @Test
    public void menuOpensQueueEqualizerPlayerThemeAndShares() throws Exception {
        NowPlayingActivity activity = open("timber1").get();
        // getNextStartedActivity consumes each intent, so each check reads the intent started by
        // the click just before it.
        shadowOf(activity).clickMenuItem(R.id.menu_queue);
        assertEquals(QueueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_equalizer);
        assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_player_theme);
        Intent theme = shadowOf(activity).getNextStartedActivity();
        // The theme screen is told which selector to show through the style_selector_what extra.
        assertEquals("style_selector_nowplaying", theme.getStringExtra("style_selector_what"));
        shadowOf(activity).clickMenuItem(R.id.popup_song_share);
        // Sharing goes through a chooser intent rather than a fixed target.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * The tall 360 by 780 dp screen gives style 5's embedded queue list room to lay out all three
     * rows before titles() reads them.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void nowPlayingQueueListShowsTheQueue() throws Exception {
        RecyclerView list = (RecyclerView) open("timber5").get().findViewById(R.id.queue_recyclerview);
        TestHost.waitUntil(() -> titles(list).size() == 3);
        assertEquals("[Alpha, Beta, Gamma]", titles(list).toString());
    }

    @Test
    public void queueScreenListsTheQueueInOrderAndJumpsOnTap() throws Exception {
        RecyclerView list = openQueue();
        assertEquals("[Alpha, Beta, Gamma]", titles(list).toString());
        // Row 2 is Gamma; tapping it must make Gamma the current song.
        list.getChildAt(2).performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.currentSongId == ids[2]);
    }

    @Test
    public void queueScreenReordersByDrag() throws Exception {
        RecyclerView list = openQueue();
        // The grip's rect is mapped into the list's coordinates so the touch lands on Alpha's
        // reorder handle.
        Rect handle = new Rect();
        View grip = list.getChildAt(0).findViewById(R.id.reorder);
        grip.getDrawingRect(handle);
        list.offsetDescendantRectToMyCoords(grip, handle);
        View last = list.getChildAt(2);
        // Dropping at the middle of the last row moves Alpha to position 2.
        float dropY = (last.getTop() + last.getBottom()) / 2f;
        TestHost.touch(list, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        TestHost.touch(list, MotionEvent.ACTION_MOVE, handle.centerX(), dropY);
        TestHost.touch(list, MotionEvent.ACTION_UP, handle.centerX(), dropY);
        TestHost.waitUntil(() -> MusicPlayer.getQueue()[2] == ids[0]);
        assertEquals("[Beta, Gamma, Alpha]", titles(list).toString());
        // Moving Alpha leaves Beta playing, so the reorder must not change the current song.
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
    }

    private RecyclerView openQueue() throws Exception {
        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Rows appear only after the queue loads; waiting for three keeps the callers from reading
        // a partial list.
        TestHost.waitUntil(() -> titles(list).size() == 3);
        return list;
    }

    private ActivityController<NowPlayingActivity> open(String style) throws Exception {
        // The style is read from the fragment_id preferences under nowplaying_fragment_id; commit
        // writes it synchronously, before the activity is built.
        app.getSharedPreferences("fragment_id", Context.MODE_PRIVATE).edit()
                .putString("nowplaying_fragment_id", style).commit();
        ActivityController<NowPlayingActivity> controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        NowPlayingActivity activity = controller.get();
        // Matching the title to the current song shows the chosen layout is bound before a test
        // clicks or reads it.
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.currentSong != null
                && PlaybackBroadcastHandler.currentSong.title.equals(TestHost.text(activity, R.id.song_title)));
        return controller;
    }

    private static List<String> titles(RecyclerView list) {
        return TestHost.rowTexts(list, R.id.queue_song_title);
    }
}

package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
    private static final String TITLES = "ABG";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private MainActivity main;
    private final long[] ids = new long[3];

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "First", null, 1);
        TestHost.song(music, "b.wav", 20, "Beta", "Ann", "First", null, 2);
        TestHost.song(music, "c.wav", 30, "Gamma", "Bob", "Second", null, 3);
        app = TestHost.start(music);
        SongRepository.getInstance().clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        for (Song s : SongRepository.getInstance().getSongs().blockingFirst()) {
            ids[TITLES.indexOf(s.title.charAt(0))] = s.id;
        }
        MusicPlayer.playAll(app, ids, 1, -1, MusicUtils.IdType.NA, false);
        TestHost.idle();
    }

    @Test
    public void everyStyleShowsTheSongAndTheMovingElapsedTime() throws Exception {
        for (int style = 1; style <= 7; style++) {
            ActivityController<NowPlayingActivity> controller = open("timber" + style);
            NowPlayingActivity activity = controller.get();
            assertEquals("Ann", text(activity, R.id.song_artist));
            MusicPlayer.seek(0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (style == 4) {
                TestHost.waitUntil(() -> "3".equals(String.valueOf(activity.findViewById(R.id.timelyView15).getContentDescription())));
            } else {
                TestHost.waitUntil(() -> "0:03".equals(text(activity, R.id.song_elapsed_time)));
            }
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void controlsPauseSkipSeekAndCycleTheRepeatMode() throws Exception {
        NowPlayingActivity activity = open("timber1").get();
        activity.findViewById(R.id.playpausewrapper).performClick();
        TestHost.waitUntil(() -> !PlaybackBroadcastHandler.isPlaying);
        activity.findViewById(R.id.playpausewrapper).performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying);
        activity.findViewById(R.id.next).performClick();
        TestHost.waitUntil(() -> "Gamma".equals(text(activity, R.id.song_title)));
        activity.findViewById(R.id.previous).performClick();
        TestHost.waitUntil(() -> "Beta".equals(text(activity, R.id.song_title)));
        activity.findViewById(R.id.shuffle).performClick();
        TestHost.waitUntil(() -> MusicPlayer.getRepeatMode() == MusicPlayer.RepeatMode.SHUFFLE_ALL);

        // style 3's ring: a touch at three o'clock seeks to a quarter of the song (20 s long)
        CircularSeekBar ring = (CircularSeekBar) open("timber3").get().findViewById(R.id.song_progress_circular);
        TestHost.waitUntil(() -> ring.getWidth() > 0);
        float x = ring.getWidth() / 2f + Math.min(ring.getWidth(), ring.getHeight()) / 2f
                - 12 * ring.getResources().getDisplayMetrics().density;
        touch(ring, MotionEvent.ACTION_DOWN, x, ring.getHeight() / 2f);
        touch(ring, MotionEvent.ACTION_UP, x, ring.getHeight() / 2f);
        TestHost.waitUntil(() -> Math.abs(MusicPlayer.getPosition() - 5000) < 100);
    }

    @Test
    public void favouriteTapPutsTheSongInTheFavouritesList() throws Exception {
        NowPlayingActivity activity = open("timber6").get();
        activity.findViewById(R.id.favourite).performClick();
        TestHost.waitUntil(() -> FavouriteManager.isFavourite(app, ids[1]));
        List<Song> favourites = PlaylistSongs.getSongs(app, FavouriteManager.getFavouritePlaylistId(app));
        assertEquals("Beta", favourites.get(0).title);
        // the playlists tab counts it in "My favourite"
        main.showTab(1);
        TestHost.waitUntil(() -> "1 song".equals(favouritesCount()));
    }

    @Test
    public void menuOpensQueueEqualizerPlayerThemeAndShares() throws Exception {
        NowPlayingActivity activity = open("timber1").get();
        shadowOf(activity).clickMenuItem(R.id.menu_queue);
        assertEquals(QueueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_equalizer);
        assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_player_theme);
        Intent theme = shadowOf(activity).getNextStartedActivity();
        assertEquals("style_selector_nowplaying", theme.getStringExtra("style_selector_what"));
        shadowOf(activity).clickMenuItem(R.id.popup_song_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void nowPlayingQueueListShowsTheQueueAndPlaysATappedSong() throws Exception {
        NowPlayingActivity activity = open("timber5").get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.queue_recyclerview);
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        TestHost.waitUntil(() -> rowTitles(list).size() == 3);
        assertEquals("[Alpha, Beta, Gamma]", rowTitles(list).toString());
        list.getChildAt(0).performClick();
        TestHost.waitUntil(() -> "Alpha".equals(text(activity, R.id.song_title)));
    }

    @Test
    public void queueScreenListsTheQueueInOrderAndJumpsOnTap() throws Exception {
        RecyclerView list = openQueue();
        assertEquals("[Alpha, Beta, Gamma]", rowTitles(list).toString());
        list.getChildAt(2).performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.currentSongId == ids[2]);
    }

    @Test
    public void queueScreenReordersByDragAndRemoves() throws Exception {
        RecyclerView list = openQueue();
        Rect handle = new Rect();
        View grip = list.getChildAt(0).findViewById(R.id.reorder);
        grip.getDrawingRect(handle);
        list.offsetDescendantRectToMyCoords(grip, handle);
        View last = list.getChildAt(2);
        float dropY = (last.getTop() + last.getBottom()) / 2f;
        touch(list, MotionEvent.ACTION_DOWN, handle.centerX(), handle.centerY());
        touch(list, MotionEvent.ACTION_MOVE, handle.centerX(), dropY);
        touch(list, MotionEvent.ACTION_UP, handle.centerX(), dropY);
        TestHost.waitUntil(() -> MusicPlayer.getQueue()[2] == ids[0]);
        assertEquals("[Beta, Gamma, Alpha]", rowTitles(list).toString());
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);

        list.getChildAt(1).findViewById(R.id.queue_song_remove).performClick();
        TestHost.waitUntil(() -> MusicPlayer.getQueue().length == 2 && rowTitles(list).size() == 2);
        assertEquals("[Beta, Alpha]", rowTitles(list).toString());
        assertEquals(ids[0], MusicPlayer.getQueue()[1]);
        assertEquals(ids[1], PlaybackBroadcastHandler.currentSongId);
    }

    private RecyclerView openQueue() throws Exception {
        QueueActivity activity = Robolectric.buildActivity(QueueActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TestHost.waitUntil(() -> rowTitles(list).size() == 3);
        return list;
    }

    private ActivityController<NowPlayingActivity> open(String style) throws Exception {
        app.getSharedPreferences("fragment_id", Context.MODE_PRIVATE).edit()
                .putString("nowplaying_fragment_id", style).commit();
        ActivityController<NowPlayingActivity> controller = Robolectric.buildActivity(NowPlayingActivity.class).setup();
        NowPlayingActivity activity = controller.get();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.currentSong != null
                && PlaybackBroadcastHandler.currentSong.title.equals(text(activity, R.id.song_title)));
        return controller;
    }

    private String favouritesCount() {
        View list = main.findViewById(R.id.recyclerview);
        for (int i = 0; list instanceof RecyclerView && i < ((RecyclerView) list).getChildCount(); i++) {
            View row = ((RecyclerView) list).getChildAt(i);
            if ("My favourite".equals(((TextView) row.findViewById(R.id.playlist_name)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.playlist_count)).getText().toString();
            }
        }
        return null;
    }

    private static String text(android.app.Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.queue_song_title)).getText().toString());
        }
        return titles;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

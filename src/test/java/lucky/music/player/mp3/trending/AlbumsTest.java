/*
 * Each test builds four songs in two albums, starts the app, writes years into the media store,
 * opens the Albums tab and waits for two cards. Blue has three tracks by Ann; Red has one by Bob.
 * Helpers find views starting from TestHost.top, the view currently on top. detail() is null
 * unless the album detail, recognised by its fab, is showing. Playback is checked through
 * PlaybackBroadcastHandler's static fields and MusicPlayer's queue, with waitAdvancing used
 * because loading and playing finish asynchronously.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toolbar;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.NowPlayingActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** The Albums tab, its card menu and the album detail with its sort menu, in the started app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AlbumsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        // Blue: track order Zeta, Alpha, Mid; lengths 10, 20, 30 s; years 2001, 1999, 2005.
        TestHost.song(music, "1.wav", 10, "Zeta", "Ann", "Blue", null, 1);
        TestHost.song(music, "2.wav", 20, "Alpha", "Ann", "Blue", null, 2);
        TestHost.song(music, "3.wav", 30, "Mid", "Ann", "Blue", null, 3);
        TestHost.song(music, "4.wav", 5, "Solo", "Bob", "Red", null, 1);
        app = TestHost.start(music);
        // Years are applied after start as media store updates matched on title.
        setYear("Zeta", 2001);
        setYear("Alpha", 1999);
        setYear("Mid", 2005);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showTab(3);
        // Two album_title rows, one per album, mean the grid has loaded.
        TestHost.waitAdvancing(() -> TestHost.rowTexts(list(), R.id.album_title).size() == 2);
    }

    @Test
    public void albumsTabListsBothAndOpensDetailInTrackOrderUntilUp() {
        List<String> titles = TestHost.rowTexts(list(), R.id.album_title);
        // Card order is not asserted; sorting keeps the check independent of the grid's layout.
        titles.sort(null);
        assertEquals("[Blue, Red]", titles.toString());
        openBlue();
        assertEquals("[Zeta, Alpha, Mid]", songTitles().toString());
        assertEquals("Blue", TestHost.text(detail(), R.id.album_title));
        // While the detail shows, the tab strip is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tab_strip).getVisibility());
        // the toolbar's up arrow closes the detail: the album grid and the tabs show again
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        TestHost.waitAdvancing(() -> detail() == null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_strip).getVisibility());
    }

    @Test
    public void sortItemsReorderTheSongs() {
        openBlue();
        sortBy(R.id.menu_sort_by_az, "[Alpha, Mid, Zeta]");
        sortBy(R.id.menu_sort_by_za, "[Zeta, Mid, Alpha]");
        // Duration sorts longest first: Mid 30 s, Alpha 20 s, Zeta 10 s. Year likewise sorts
        // newest first: Mid 2005, Zeta 2001, Alpha 1999.
        sortBy(R.id.menu_sort_by_duration, "[Mid, Alpha, Zeta]");
        sortBy(R.id.menu_sort_by_year, "[Mid, Zeta, Alpha]");
    }

    @Test
    public void songTapAndPlayButtonPlayTheAlbum() {
        openBlue();
        TestHost.row(songList(), R.id.song_title, "Alpha").performClick();
        TestHost.waitAdvancing(() -> PlaybackBroadcastHandler.currentSong != null
                && "Alpha".equals(PlaybackBroadcastHandler.currentSong.title));
        assertEquals(3, MusicPlayer.getQueue().length);
        // Tapping Alpha queues the whole album in track order (Zeta, Alpha, Mid), so Alpha is at
        // index 1.
        assertEquals(1, MusicPlayer.getCurrentIndex());

        detail().findViewById(R.id.fab).performClick();
        TestHost.waitAdvancing(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NowPlayingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PlaybackBroadcastHandler.isPlaying);
        // Both sides are compared as sorted id strings, so only membership is checked, not queue
        // order.
        assertEquals(blueIds(), sorted(MusicPlayer.getQueue()));
    }

    @Test
    public void cardMenuPlaysAndQueuesTheAlbum() {
        // Playing Red leaves a queue of just [Solo].
        pick("Red", "Play");
        TestHost.waitAdvancing(() -> PlaybackBroadcastHandler.currentSong != null
                && "Solo".equals(PlaybackBroadcastHandler.currentSong.title));
        pick("Blue", "Play next");
        TestHost.waitAdvancing(() -> MusicPlayer.getQueue().length == 4);
        // Indexes 1 to 3 are the slots right after the playing Solo, where "Play next" puts Blue's
        // three songs.
        assertEquals(blueIds(), sorted(Arrays.copyOfRange(MusicPlayer.getQueue(), 1, 4)));
        pick("Red", "Add to queue");
        TestHost.waitAdvancing(() -> MusicPlayer.getQueue().length == 5);
        // Appending Red again makes five entries, while the current song stays Solo.
        assertEquals("Solo", PlaybackBroadcastHandler.currentSong.title);
    }

    @Test
    public void cardMenuAddsToPlaylistAndRenamesTheAlbum() {
        long mix = TestHost.playlist(app, "Mix");
        pick("Blue", "Add to playlist");
        TestHost.waitAdvancing(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TestHost.pick("Mix");
        TestHost.idle();
        // All three Blue songs become members of the playlist.
        assertEquals(3, TestHost.members(app, mix).size());

        pick("Blue", "Edit tags");
        AlertDialog tagger = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tagger.findViewById(android.R.id.edit)).setText("Green");
        tagger.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Titles come from the repository's first emission, not from the grid, so the rename is
        // checked in the data.
        TestHost.waitAdvancing(() -> albumTitles().contains("Green"));
        assertEquals("[Green, Red]", albumTitles().toString());
    }

    // ---- helpers

    private void openBlue() {
        TestHost.row(list(), R.id.album_title, "Blue").performClick();
        TestHost.waitAdvancing(() -> detail() != null && songTitles().size() == 3);
    }

    private void sortBy(int itemId, String expected) {
        Menu menu = ((Toolbar) detail().findViewById(R.id.toolbar)).getMenu();
        // performIdentifierAction returns true only when an item with that id exists and runs.
        assertTrue(menu.performIdentifierAction(itemId, 0));
        TestHost.waitAdvancing(() -> songTitles().toString().equals(expected));
    }

    /** Opens the card's menu and picks the item with this label. */
    private void pick(String album, String label) {
        TestHost.row(list(), R.id.album_title, album).findViewById(R.id.popup_menu).performClick();
        TestHost.pick(label);
    }

    private ViewGroup list() {
        return (ViewGroup) TestHost.top(activity).findViewById(R.id.recyclerview);
    }

    private View detail() {
        View view = TestHost.top(activity);
        // The fab exists only in the album detail, which tells the detail apart from the grid.
        return view != null && view.findViewById(R.id.fab) != null ? view : null;
    }

    private ViewGroup songList() {
        return (ViewGroup) detail().findViewById(R.id.recyclerview);
    }

    private List<String> songTitles() {
        return TestHost.rowTexts(songList(), R.id.song_title);
    }

    private List<String> albumTitles() {
        List<String> titles = new ArrayList<>();
        for (Album a : SongRepository.getInstance().getAlbums().blockingFirst()) titles.add(a.title);
        titles.sort(null);
        return titles;
    }

    private static String blueIds() {
        return sorted(TestHost.ids("Zeta", "Alpha", "Mid"));
    }

    /**
     * Turns ids such as {7, 3, 5} into "[3, 5, 7]".
     */
    private static String sorted(long[] ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) list.add(id);
        list.sort(null);
        return list.toString();
    }

    private void setYear(String title, int year) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.YEAR, year);
        // Every media row whose title equals the given string is updated; the titles in setUp are
        // unique.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Audio.Media.TITLE + " = ?", new String[]{title});
    }
}

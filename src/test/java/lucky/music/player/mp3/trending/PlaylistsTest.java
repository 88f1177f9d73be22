/*
 * Starts MainActivity on its playlist tab over three ten-second songs and exercises playlists
 * through the UI: create and fill, reorder by drag, remove, delete, and the automatic lists. The
 * helpers look views up again on each call. tab() searches the fragments for the one holding the
 * add button, list() gives its playlist rows while that tab is shown, and songList() gives the top
 * fragment's song rows, so all three follow fragment changes. Each change is checked both on
 * screen and in the stored playlist members, with waitAdvancing polling until reloads arrive.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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
import java.util.List;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.SetNewPlaylistActivity;
import lucky.music.player.mp3.trending.dataloaders.FavouriteManager;
import lucky.music.player.mp3.trending.fragments.PlaylistFragment;
import lucky.music.player.mp3.trending.utils.MusicUtils;

/** The playlist tab and the playlist screen of the started app; playlists live in the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PlaylistsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private MainActivity activity;
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "One", null, 1);
        TestHost.song(music, "b.wav", 10, "Beta", "Bob", "One", null, 2);
        TestHost.song(music, "c.wav", 10, "Gamma", "Cid", "One", null, 3);
        app = TestHost.start(music);
        ids = TestHost.ids("Alpha", "Beta", "Gamma");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 1 is the playlist tab; My favourite appearing shows that its list has loaded.
        activity.showTab(1);
        TestHost.waitAdvancing(() -> names().contains("My favourite"));
    }

    @Test
    public void createAndFillANewPlaylist() {
        // The add button opens a name dialog; confirming it starts SetNewPlaylistActivity to pick
        // the songs.
        tab().findViewById(R.id.iv_add_play_list).performClick();
        TestHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestHost.find(dialog.getWindow().getDecorView(), EditText.class).setText("Road");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetNewPlaylistActivity.class.getName(), pick.getComponent().getClassName());
        TestHost.waitAdvancing(() -> names().contains("Road"));

        SetNewPlaylistActivity picker = Robolectric.buildActivity(SetNewPlaylistActivity.class, pick).setup().get();
        ViewGroup songs = (ViewGroup) picker.findViewById(R.id.recyclerview);
        // The picker is waited for until it has four child views, so every row is present before
        // any is tapped.
        TestHost.waitAdvancing(() -> songs.getChildCount() == 4);
        // Gamma is picked before Alpha, yet the stored members list Alpha first.
        TestHost.row(songs, R.id.song_title, "Gamma").performClick();
        TestHost.row(songs, R.id.song_title, "Alpha").performClick();
        picker.findViewById(R.id.btn_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("[" + ids[0] + ", " + ids[2] + "]", TestHost.members(app, TestHost.playlistId(app, "Road")).toString());
        // The tab's count for Road must update to 2 songs once the members are written.
        TestHost.waitAdvancing(() -> "2 songs".equals(TestHost.text(TestHost.row(list(), R.id.playlist_name, "Road"), R.id.playlist_count)));
    }

    @Test
    public void openAndReorderByDrag() {
        long id = makePlaylist("Road", ids[0], ids[1], ids[2]);
        open("Road");
        ViewGroup songs = songList();
        // Row 0 is the play-all header; Alpha's handle is dragged onto Gamma's row.
        View handle = TestHost.row(songs, R.id.song_title, "Alpha").findViewById(R.id.reorder);
        Rect from = new Rect();
        handle.getDrawingRect(from);
        songs.offsetDescendantRectToMyCoords(handle, from);
        View gamma = TestHost.row(songs, R.id.song_title, "Gamma");
        float toY = (gamma.getTop() + gamma.getBottom()) / 2f;
        TestHost.touch(songs, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        TestHost.touch(songs, MotionEvent.ACTION_MOVE, from.centerX(), toY);
        TestHost.touch(songs, MotionEvent.ACTION_UP, from.centerX(), toY);
        // Alpha must end last both on screen and in the stored member order.
        TestHost.waitAdvancing(() -> titles(songList()).toString().equals("[Beta, Gamma, Alpha]"));
        TestHost.waitAdvancing(() -> TestHost.members(app, id).toString().equals("[" + ids[1] + ", " + ids[2] + ", " + ids[0] + "]"));
    }

    @Test
    public void removeASongFromThePlaylist() {
        long id = makePlaylist("Road", ids[0], ids[1], ids[2]);
        open("Road");
        ((RecyclerView) songList()).setItemAnimator(null); // rows only, no views of remove animations
        // Remove from playlist is an item of Beta's row popup menu.
        TestHost.row(songList(), R.id.song_title, "Beta").findViewById(R.id.popup_menu).performClick();
        // The rows are read before the reload the pick sends runs.
        TestHost.pickStill("Remove from playlist");
        // A manual layout updates the row views without idling.
        TestHost.layout(songList());
        assertEquals("[Alpha, Gamma]", titles(songList()).toString());
        TestHost.idle();
        // Idling lets the removal reach the store, leaving Alpha and Gamma as members.
        assertEquals("[" + ids[0] + ", " + ids[2] + "]", TestHost.members(app, id).toString());
        back();
        TestHost.waitAdvancing(() -> "2 songs".equals(TestHost.text(TestHost.row(list(), R.id.playlist_name, "Road"), R.id.playlist_count)));
    }

    @Test
    public void deleteFromThePlaylistScreen() {
        makePlaylist("Road", ids[0]);
        open("Road");
        // Delete asks for confirmation; once confirmed, Road leaves the tab and looking it up by
        // name gives -1.
        shadowOf(activity).clickMenuItem(R.id.action_delete_playlist);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitAdvancing(() -> list() != null && !names().contains("Road"));
        assertEquals(-1, TestHost.playlistId(app, "Road"));
    }

    @Test
    public void autoListsAndFavouritesFollowPlaysAndLikes() {
        // Alpha was added two months ago, so it is not "last added".
        ContentValues old = new ContentValues();
        // DATE_ADDED holds seconds, so the millisecond clock is divided by 1000 before 60 × 24 ×
        // 3600 = 5,184,000 s are subtracted.
        old.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - 60L * 24 * 3600);
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, old,
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(ids[0])});
        // Beta plays, next moves on to Gamma, then Gamma plays again alone, so Gamma is both the
        // most recent and the most played, with Beta after it.
        MusicPlayer.playAll(app, new long[]{ids[1], ids[2]}, 0, -1, MusicUtils.IdType.NA, false);
        TestHost.idle();
        MusicPlayer.next();
        TestHost.idle();
        MusicPlayer.playAll(app, new long[]{ids[2]}, 0, -1, MusicUtils.IdType.NA, false);
        TestHost.idle();
        // The favourite is written directly, so the tab is told to reload that playlist.
        FavouriteManager.addFavourite(app, ids[0]);
        PlaylistFragment.sendPlaylistUpdate(app, FavouriteManager.getFavouritePlaylistId(app));
        TestHost.waitAdvancing(() -> "1 song".equals(TestHost.text(TestHost.row(list(), R.id.playlist_name, "My favourite"), R.id.playlist_count)));

        open("Recently played");
        assertEquals("[Gamma, Beta]", titles(songList()).toString());
        back();
        open("Top tracks");
        assertEquals("[Gamma, Beta]", titles(songList()).toString());
        back();
        open("Last added");
        // Last added is sorted before the check, so only membership is compared, not order.
        List<String> added = titles(songList());
        added.sort(null);
        assertEquals("[Beta, Gamma]", added.toString());
        back();
        open("My favourite");
        assertEquals("[Alpha]", titles(songList()).toString());
    }

    // ---- helpers

    private long makePlaylist(String name, long... songs) {
        // The playlist is written directly, then the tab is told to reload so that the new name
        // shows.
        long id = TestHost.playlist(app, name, songs);
        PlaylistFragment.sendPlaylistUpdate(app, id);
        TestHost.waitAdvancing(() -> names().contains(name));
        return id;
    }

    private void open(String name) {
        TestHost.row(list(), R.id.playlist_name, name).performClick();
        // A song list with rows means the playlist screen has opened and loaded.
        TestHost.waitAdvancing(() -> songList() != null && songList().getChildCount() > 0);
    }

    /** Closes the playlist screen as back does: pops the fragment back stack. */
    private void back() {
        activity.getFragmentManager().popBackStackImmediate();
        // list() stays null until the tab is shown again, so the wait ends once the tab is back.
        TestHost.waitAdvancing(() -> list() != null);
    }

    private View tab() {
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            // The playlist tab is recognised by its add-playlist button; the result is null when
            // no fragment has that view.
            if (f.getView() != null && f.getView().findViewById(R.id.iv_add_play_list) != null) return f.getView();
        }
        return null;
    }

    private ViewGroup list() {
        View tab = tab();
        // null while the tab is hidden, as when a playlist screen is on top.
        return tab == null || !tab.isShown() ? null : (ViewGroup) tab.findViewById(R.id.recyclerview);
    }

    private ViewGroup songList() {
        View top = TestHost.top(activity);
        return top == null ? null : (ViewGroup) top.findViewById(R.id.recycler_view_songs);
    }

    private List<String> names() {
        return TestHost.rowTexts(list(), R.id.playlist_name);
    }

    /** Song titles of the playlist screen, header row left out. */
    private static List<String> titles(ViewGroup list) {
        return TestHost.rowTexts(list, R.id.song_title);
    }
}

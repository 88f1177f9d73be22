/*
 * Songs are written into rock and jazz subfolders of a music folder under
 * StorageUtils.internalPath, and that folder is deleted after each test because no
 * temporary-folder rule removes it. The Folders tab lists one row per folder with its song count,
 * followed by a Directories row and a Scan library row. Explorer tests move through
 * DirectoryFragment listings and use counted() to wait until a listing's folder rows show their
 * file counts.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.adapters.DirectoryAdapter;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.fragments.DirectoryFragment;
import lucky.music.player.mp3.trending.fragments.FolderExplorerFragment;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;
import lucky.music.player.mp3.trending.utils.StorageUtils;

/** The Folders tab, a folder's songs and the folder explorer, in the started app. */
@RunWith(RobolectricTestRunner.class)
public class FoldersTest {
    private File music;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // under the storage root, so the explorer can walk down to it
        music = new File(StorageUtils.internalPath, "music");
        TestHost.song(new File(music, "rock"), "a.wav", 10, "Alpha", "Ann", "First", "Rock", 1);
        TestHost.song(new File(music, "rock"), "b.wav", 10, "Beta", "Ann", "First", "Rock", 2);
        TestHost.song(new File(music, "jazz"), "c.wav", 10, "Gamma", "Bob", "Second", "Jazz", 1);
        TestHost.start(music);
        SongRepository.getInstance().clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_folders).performClick();
        // Four rows: two folders plus the two fixed rows.
        TestHost.waitUntil(() -> TestHost.rows(activity, R.id.recyclerview).size() == 4);
    }

    @After
    public void tearDown() {
        delete(music);
    }

    @Test
    public void foldersTabListsBothFoldersWithTheirCountsAndTheTwoRows() {
        List<View> rows = TestHost.rows(activity, R.id.recyclerview);
        assertEquals("[jazz, 1 song]", TestHost.texts(rows.get(0)).toString());
        assertEquals("[rock, 2 songs]", TestHost.texts(rows.get(1)).toString());
        assertEquals("[Directories]", TestHost.texts(rows.get(2)).toString());
        assertEquals("[Scan library]", TestHost.texts(rows.get(3)).toString());
    }

    @Test
    public void theTwoRowsHaveNoSectionNameAndStayWithoutAFolderList() throws Exception {
        RecyclerView list = (RecyclerView) TestHost.current(activity).getView().findViewById(R.id.recyclerview);
        DirectoryAdapter adapter = (DirectoryAdapter) list.getAdapter();
        // Folder rows name their section by their first letter as written, and the two fixed rows
        // answer an empty name.
        assertEquals("[j, r, , ]", Arrays.asList(adapter.getSectionName(0), adapter.getSectionName(1),
                adapter.getSectionName(2), adapter.getSectionName(3)).toString());
        // With no folder list, the adapter still shows the two fixed rows at positions 0 and 1,
        // and the Directories button still opens the explorer.
        adapter.setDirectories(null);
        adapter.notifyDataSetChanged();
        List<View> rows = TestHost.rows(activity, R.id.recyclerview);
        assertEquals("[Directories]", TestHost.texts(rows.get(0)).toString());
        assertEquals("[Scan library]", TestHost.texts(rows.get(1)).toString());
        rows.get(0).findViewById(R.id.directory_btn).performClick();
        TestHost.waitUntil(() -> TestHost.current(activity) instanceof FolderExplorerFragment);
    }

    @Test
    public void aFolderOpensItsSongsAndPlaysThem() throws Exception {
        TestHost.row(activity, R.id.recyclerview, "rock").performClick();
        TestHost.waitUntil(() -> TestHost.rows(activity, R.id.recycler_view_songs).size() == 2);
        // Opening a folder sets the action bar title to the folder's name.
        assertEquals("rock", activity.getActionBar().getTitle().toString());
        TestHost.row(activity, R.id.recycler_view_songs, "Beta").performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Beta".equals(PlaybackBroadcastHandler.currentSong.title));
    }

    @Test
    public void directoriesRowOpensTheExplorerThatWalksDownAndPlaysAFile() throws Exception {
        TestHost.row(activity, R.id.recyclerview, "Directories").findViewById(R.id.directory_btn).performClick();
        TestHost.waitUntil(() -> TestHost.current(activity) instanceof FolderExplorerFragment && !TestHost.rows(activity, R.id.recycler_view).isEmpty());
        // The explorer starts at the storage root and is walked down through Internal storage,
        // then music, then rock.
        open("Internal storage");
        open("music");
        // Explorer folder rows show the name and a count of audio files; jazz holds one.
        assertEquals("[jazz, 1 audio file]", TestHost.texts(TestHost.row(activity, R.id.recycler_view, "jazz")).toString());
        open("rock");
        // File rows show only the file name.
        assertEquals("[a.wav]", TestHost.texts(TestHost.rows(activity, R.id.recycler_view).get(0)).toString());
        TestHost.row(activity, R.id.recycler_view, "a.wav").performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Alpha".equals(PlaybackBroadcastHandler.currentSong.title));
    }

    @Test
    public void swipeToRefreshReloadsTheFolder() throws Exception {
        // openPath opens a listing of the music folder directly; it starts with two rows, jazz and
        // rock.
        activity.openPath(music.getPath());
        TestHost.waitUntil(() -> counted() && TestHost.rows(activity, R.id.recycler_view).size() == 2);
        // A third folder is written to disk after the listing loaded, so only a refresh can show
        // it.
        TestHost.song(new File(music, "pop"), "d.wav", 10, "Delta", "Cy", "Third", "Pop", 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) TestHost.current(activity).getView().findViewById(R.id.SwipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) TestHost.current(activity)).onRefresh();
        TestHost.waitUntil(() -> counted() && TestHost.rows(activity, R.id.recycler_view).size() == 3);
        // pop appears at index 1, between jazz and rock.
        assertEquals("[pop, 1 audio file]", TestHost.texts(TestHost.rows(activity, R.id.recycler_view).get(1)).toString());
        assertFalse(swipe.isRefreshing());
    }

    /** Taps the row named name in the current listing and waits for the listing it opens. */
    private void open(String name) throws Exception {
        Object before = TestHost.current(activity);
        TestHost.row(activity, R.id.recycler_view, name).performClick();
        // The wait needs a different fragment object, because the previous listing would already
        // pass counted().
        TestHost.waitUntil(() -> TestHost.current(activity) != before && counted());
    }

    /** The folder listing on top shows its rows with the folder counts (its second post). */
    private boolean counted() {
        List<View> rows = TestHost.rows(activity, R.id.recycler_view);
        if (rows.isEmpty() || !(TestHost.current(activity) instanceof DirectoryFragment)) return false;
        String dir = TestHost.current(activity).getArguments().getString("path");
        for (View row : rows) {
            List<String> t = TestHost.texts(row);
            // A row with a single text that names a directory is a folder whose count has not been
            // filled in yet; file rows such as a.wav also have one text but are not directories,
            // so they pass.
            if (t.size() == 1 && new File(dir, t.get(0)).isDirectory()) return false;
        }
        return true;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles returns null for a plain file, which is then deleted directly; a directory's
        // children go first, since a non-empty directory cannot be deleted.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}

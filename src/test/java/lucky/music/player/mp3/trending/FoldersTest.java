package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lucky.music.player.mp3.trending.activities.MainActivity;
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
        TestHost.waitUntil(() -> rows(R.id.recyclerview).size() == 4);
    }

    @After
    public void tearDown() {
        delete(music);
    }

    @Test
    public void foldersTabListsBothFoldersWithTheirCountsAndTheTwoRows() {
        List<View> rows = rows(R.id.recyclerview);
        assertEquals("[jazz, 1 song]", texts(rows.get(0)).toString());
        assertEquals("[rock, 2 songs]", texts(rows.get(1)).toString());
        assertEquals("[Directories]", texts(rows.get(2)).toString());
        assertEquals("[Scan library]", texts(rows.get(3)).toString());
    }

    @Test
    public void aFolderOpensItsSongsAndPlaysThem() throws Exception {
        row(R.id.recyclerview, "rock").performClick();
        TestHost.waitUntil(() -> rows(R.id.recycler_view_songs).size() == 2);
        assertEquals("rock", activity.getActionBar().getTitle().toString());
        row(R.id.recycler_view_songs, "Beta").performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Beta".equals(PlaybackBroadcastHandler.currentSong.title));
    }

    @Test
    public void directoriesRowOpensTheExplorerThatWalksDownAndPlaysAFile() throws Exception {
        row(R.id.recyclerview, "Directories").findViewById(R.id.directory_btn).performClick();
        TestHost.waitUntil(() -> current() instanceof FolderExplorerFragment && !rows(R.id.recycler_view).isEmpty());
        open("Internal storage");
        open("music");
        assertEquals("[jazz, 1 audio file]", texts(row(R.id.recycler_view, "jazz")).toString());
        open("rock");
        assertEquals("[a.wav]", texts(rows(R.id.recycler_view).get(0)).toString());
        row(R.id.recycler_view, "a.wav").performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Alpha".equals(PlaybackBroadcastHandler.currentSong.title));
    }

    @Test
    public void swipeToRefreshReloadsTheFolder() throws Exception {
        activity.openPath(music.getPath());
        TestHost.waitUntil(() -> counted() && rows(R.id.recycler_view).size() == 2);
        TestHost.song(new File(music, "pop"), "d.wav", 10, "Delta", "Cy", "Third", "Pop", 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) current().v().findViewById(R.id.SwipeRefreshLayout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) current()).onRefresh();
        TestHost.waitUntil(() -> counted() && rows(R.id.recycler_view).size() == 3);
        assertEquals("[pop, 1 audio file]", texts(rows(R.id.recycler_view).get(1)).toString());
        assertFalse(swipe.isRefreshing());
    }

    /** Taps the row named name in the current listing and waits for the listing it opens. */
    private void open(String name) throws Exception {
        Object before = current();
        row(R.id.recycler_view, name).performClick();
        TestHost.waitUntil(() -> current() != before && counted());
    }

    /** The folder listing on top shows its rows with the folder counts (its second post). */
    private boolean counted() {
        List<View> rows = rows(R.id.recycler_view);
        if (rows.isEmpty() || !(current() instanceof DirectoryFragment)) return false;
        String dir = current().h().getString("path");
        for (View row : rows) {
            List<String> t = texts(row);
            if (t.size() == 1 && new File(dir, t.get(0)).isDirectory()) return false;
        }
        return true;
    }

    private android.support.v4.app.Fragment current() {
        return activity.getSupportFragmentManager().a(R.id.fragment_container);
    }

    /** The laid-out rows of the list with this id in the screen on top. */
    private List<View> rows(int listId) {
        List<View> rows = new ArrayList<>();
        View root = current() == null ? null : current().v();
        RecyclerView list = root == null ? null : (RecyclerView) root.findViewById(listId);
        if (list == null || list.getAdapter() == null) return rows;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private View row(int listId, String text) {
        for (View row : rows(listId)) {
            if (texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row " + text + " in " + rows(listId).size() + " rows");
    }

    /** The shown, non-empty texts of a row, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}

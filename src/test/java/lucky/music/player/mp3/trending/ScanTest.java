/*
 * Robolectric tests drive the scan screen and its folder picker against a temporary music folder
 * that setUp fills with three songs and passes to TestHost.start before every test. Each test
 * builds its own ScanActivity, taps the scan button and pumps the main looper with runUntil, since
 * the scan runs in the background and reports to the main thread; scanUntilDone waits until the
 * button reads "Done". The picker test passes ScanFoldersActivity's result back into the scan
 * screen. That one choice then sets the folders scanned, the excluded folder stored by
 * MediaStoreScanner and SongRepository's song count.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.ScanActivity;
import lucky.music.player.mp3.trending.activities.ScanFoldersActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.InclExclItem;
import lucky.music.player.mp3.trending.provider.MediaStoreScanner;
import lucky.music.player.mp3.trending.utils.AppPreferences;

/** The scan screen and its folder picker on a music folder: jazz/c (3 s), rock/a (3 s), rock/b (70 s). */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so scanned files never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The two genre folders, kept so tests can compare their absolute paths with picker results
     * and exclusion entries.
     */
    private File jazz, rock;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        jazz = new File(music, "jazz");
        rock = new File(music, "rock");
        TestHost.song(jazz, "c.wav", 3, "Gamma", "Bob", "Second", "Jazz", 1);
        TestHost.song(rock, "a.wav", 3, "Alpha", "Ann", "First", "Rock", 1);
        TestHost.song(rock, "b.wav", 70, "Beta", "Ann", "First", "Rock", 2);
        // Runs after all three files are written, so anything started on the folder already finds
        // every song.
        TestHost.start(music);
    }

    /** Runs the main looper one message at a time (background work posts to it) until cond holds. */
    private static void runUntil(BooleanSupplier cond) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // A 20 second wall-clock deadline turns a condition that never comes true into a failure
        // instead of a hung test.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before each single task, so passing states such as each
        // progress percentage are observed; idling the whole looper at once could run straight
        // past them.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // An idle looper means the background work has not posted anything yet, so the thread
            // sleeps briefly rather than spinning.
            if (main.isIdle()) Thread.sleep(2); else main.runOneTask();
        }
    }

    private static void scanUntilDone(ScanActivity scan) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife's click listeners take one tap a frame
        scan.findViewById(R.id.scan_button).performClick();
        runUntil(() -> TestHost.text(scan, R.id.scan_button).equals("Done"));
    }

    @Test
    public void scanShowsMovingPercentageAndFileNameAndEndsWithTheCount() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.scan_button).performClick();
        Set<String> percents = new LinkedHashSet<>();
        Set<String> names = new LinkedHashSet<>();
        // The progress text is sampled after every looper task while it is visible; the sets keep
        // each distinct value once, in first-seen order.
        runUntil(() -> {
            String p = TestHost.text(scan, R.id.scan_progress);
            if (!p.isEmpty() && scan.findViewById(R.id.scan_progress).getVisibility() == View.VISIBLE) {
                percents.add(p);
                names.add(TestHost.text(scan, R.id.scan_progress_textview));
            }
            return TestHost.text(scan, R.id.scan_button).equals("Done");
        });
        // Three files give one step each: 100/3 shows as 33%, 200/3 as 66% and 300/3 as 100%.
        assertEquals("[33%, 66%, 100%]", percents.toString());
        // Set equality ignores order, so the files may be reported in any order as long as each
        // name appears.
        assertEquals(new LinkedHashSet<>(Arrays.asList("a.wav", "b.wav", "c.wav")), new java.util.TreeSet<>(names));
        // When the scan ends, the view that showed the current file name shows the total count
        // instead.
        assertEquals("3 songs", TestHost.text(scan, R.id.scan_progress_textview));
        // Every scanned file, the 70 second one included, is handed to the media scanner exactly
        // once.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(rock, "b.wav").getAbsolutePath()));
        assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());
    }

    @Test
    public void pickerListsTheFoldersAndItsChoiceIsScannedAndKept() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The picker is started for a result, so the request is read back from the shadow instead
        // of from a running screen.
        scan.findViewById(R.id.textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(ScanFoldersActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1000, request.requestCode);

        // The picker is built from the very intent the scan screen started, so any extras it
        // carries reach it.
        ScanFoldersActivity picker = Robolectric.buildActivity(ScanFoldersActivity.class, request.intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.folder_recycler_view);
        list.setItemAnimator(null); // rows only, no views of change animations
        // The waiting spinner is hidden once the folder list has loaded in the background.
        runUntil(() -> picker.findViewById(R.id.waiting_progress).getVisibility() == View.GONE);
        // Lays the list out so the adapter's rows are attached as children before they are
        // counted.
        TestHost.layout(list);
        assertEquals(2, list.getChildCount());
        View jazzRow = list.getChildAt(0);
        assertEquals("jazz", TestHost.text(jazzRow, R.id.folder_name));
        // Song counts per folder in row order: jazz holds c.wav, while rock holds a.wav and b.wav.
        assertEquals("[1, 2]", TestHost.rowTexts(list, R.id.songs_count).toString());

        // Tapping the jazz row deselects it, so only rock comes back in the result below.
        jazzRow.performClick();
        picker.findViewById(R.id.button_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(new ArrayList<>(Arrays.asList(rock.getAbsolutePath())), result.getStringArrayListExtra("ScanFolders"));

        // Delivers the picker's result under the original request, so ScanActivity applies the
        // folder choice.
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, result);
        scanUntilDone(scan);
        // Only rock's two files are scanned.
        assertEquals("2 songs", TestHost.text(scan, R.id.scan_progress_textview));
        // The excluded folder is stored in the background, so the looper is pumped until the entry
        // appears.
        runUntil(() -> !MediaStoreScanner.getInstance().getItems(scan, InclExclItem.EXCLUDE).isEmpty());
        assertEquals(jazz.getAbsolutePath(), MediaStoreScanner.getInstance().getItems(scan, InclExclItem.EXCLUDE).get(0).path);
        // blockingFirst waits for the repository's first emission, which must already hold just
        // the two scanned songs.
        assertEquals(2, SongRepository.getInstance().getSongs().blockingFirst().size());
    }

    @Test
    public void anEmptyPickerChoiceAfterTheFoldersLoadedIsScannedToTheEnd() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Half a second of pumped looper lets the scan screen finish loading its folders before
        // the picker's result arrives, which is the case this test pins down.
        long loaded = System.currentTimeMillis() + 500;
        runUntil(() -> System.currentTimeMillis() > loaded);
        scan.findViewById(R.id.textView).performClick();
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        // An OK result with an empty folder list, as when every folder has been cleared.
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("ScanFolders", new ArrayList<>()));
        scanUntilDone(scan);
        // With nothing selected the scan still runs to Done and reports zero.
        assertEquals("0 songs", TestHost.text(scan, R.id.scan_progress_textview));
    }

    @Test
    public void ignoreBoxesLeaveShortSongsOutOfTheSongsTabAndAreSaved() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen first shows all three songs, so the later drop to one comes from the
        // scan settings.
        TestHost.waitAdvancing(() -> TestHost.rows(home, R.id.recyclerview).size() == 3);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ((CheckBox) scan.findViewById(R.id.ignore_short_song_checkbox)).setChecked(true);
        ((CheckBox) scan.findViewById(R.id.ignore_short_file_checkbox)).setChecked(true);
        // Of a.wav (3 s), b.wav (70 s) and c.wav (3 s), only the 70 second file passes the two
        // ignore boxes.
        scanUntilDone(scan);
        assertEquals("1 songs", TestHost.text(scan, R.id.scan_progress_textview));
        // Done closes the scan screen; the Songs tab opened again reads the library anew.
        scan.findViewById(R.id.scan_button).performClick();
        assertTrue(scan.isFinishing());
        home.findViewById(R.id.tab_songs).performClick();
        // The rebuilt tab must now list only the one long song.
        TestHost.waitAdvancing(() -> TestHost.rows(home, R.id.recyclerview).size() == 1);
        // Both box states were written to AppPreferences.
        assertTrue(AppPreferences.getInstance(scan).isIgnoreShortSong());
        assertTrue(AppPreferences.getInstance(scan).isIgnoreShortFile());

        // A new scan screen reads the saved flags back into its boxes.
        ScanActivity again = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.ignore_short_song_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.ignore_short_file_checkbox)).isChecked());
    }

    @Test
    public void backDuringTheScanAsksFirst() throws Exception {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.scan_button).performClick();
        // Waits until a percentage shows, so back is pressed while the scan is still running.
        runUntil(() -> TestHost.text(scan, R.id.scan_progress).endsWith("%"));
        scan.onBackPressed();
        // Back during a scan only asks; the screen stays open.
        assertFalse(scan.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Stop the scan and leave?", shadowOf(dialog).getTitle().toString());
        // Confirming stops the scan, and the screen closes once the looper has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(scan.isFinishing());
    }
}

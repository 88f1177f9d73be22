/*
 * Robolectric tests open SongTagEditorActivity the way a user would. setUp waits for the Songs tab
 * to list both songs, opens Alpha's row menu, picks Edit tags and builds the editor from the
 * intent the main activity started. The helpers read the editor's fields with field, save through
 * its menu with save, and read what the top screen shows through screen and shown. Tests then
 * check whether saved, discarded or refused edits show up in the library, read through
 * TestHost.songNamed, and in the main activity's screens.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.activities.SongTagEditorActivity;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.MusicUtils;
import lucky.music.player.mp3.trending.utils.Navigator;

/** The song tag editor opened from a Songs-tab row: saving tags, a new cover, discarding. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MainActivity activity;
    private SongTagEditorActivity editor;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "First", "Rock", 1);
        TestHost.song(music, "b.wav", 10, "Beta", "Ann", "First", "Rock", 2);
        TestHost.start(music);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab fills in the background, so the rows are awaited before one is looked up by its
        // title.
        TestHost.waitUntil(() -> shown().containsAll(Arrays.asList("Alpha", "Beta")));
        TestHost.row((ViewGroup) screen().findViewById(R.id.recyclerview), R.id.song_title, "Alpha")
                .findViewById(R.id.popup_menu).performClick();
        TestHost.pick("Edit tags");
        Intent open = shadowOf(activity).getNextStartedActivity();
        editor = Robolectric.buildActivity(SongTagEditorActivity.class, open).setup().get();
        // Tags load after the editor is set up; waiting for the genre means the fields hold the
        // song's values before any test edits them.
        TestHost.waitUntil(() -> "Rock".equals(field(R.id.save_tags_genre).getText().toString()));
        assertEquals("Alpha", field(R.id.save_tags_title).getText().toString());
    }

    @Test
    public void savedTagsShowInTheSongsTabAlbumAndGenreScreens() throws Exception {
        field(R.id.save_tags_title).setText("Gamma");
        field(R.id.save_tags_artist).setText("Carl");
        field(R.id.save_tags_album).setText("Third");
        field(R.id.save_tags_genre).setText("Blues");
        save();
        // the tab reads the library when it is built
        activity.findViewById(R.id.tab_songs).performClick();
        // Waits for the new title to appear and the old one to go, since the list reloads in the
        // background.
        TestHost.waitUntil(() -> shown().contains("Gamma") && !shown().contains("Alpha"));

        Song gamma = TestHost.songNamed("Gamma");
        assertEquals("Carl", gamma.artist);
        // Gamma's album is now Third, which Beta does not share, so the album screen must not list
        // Beta.
        Navigator.showAlbumDetail(activity, gamma.albumId, null);
        TestHost.waitUntil(() -> shown().containsAll(Arrays.asList("Third", "Gamma")) && !shown().contains("Beta"));

        Navigator.showGenreDetail(activity, TestHost.genre(activity, "Blues"), null);
        TestHost.waitUntil(() -> shown().containsAll(Arrays.asList("Gamma", "Beta")));
    }

    @Test
    public void aPickedCoverShowsForTheAlbum() throws Exception {
        File picture = tmp.newFile("picture.png");
        // A real PNG file, so the cropper has an image to decode.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", picture);
        editor.findViewById(R.id.save_tags_artwork).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // Answering the pick makes the editor start the cropper at once.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The cropper finishes itself once its crop is written.
        TestHost.waitUntil(cropper::isFinishing);
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        save();

        // Beta shares album First by Ann with the edited song, so its album id names the album
        // whose cover was just saved.
        long albumId = TestHost.songNamed("Beta").albumId;
        try (InputStream art = activity.getContentResolver().openInputStream(MusicUtils.getAlbumArtUri(albumId))) {
            // The buffer is sized to the cropped file; one read must fill it, and the bytes must
            // match the file exactly.
            byte[] shown = new byte[(int) new File(UCrop.getOutput(cropped).getPath()).length()];
            assertEquals(shown.length, art.read(shown));
            assertArrayEquals(Files.readAllBytes(new File(UCrop.getOutput(cropped).getPath()).toPath()), shown);
        }
    }

    @Test
    public void openedWithoutASongItClosesAtOnce() {
        // Only create runs: an intent without a song must make the editor finish right there, and
        // destroy then releases it.
        ActivityController<SongTagEditorActivity> bare = Robolectric.buildActivity(SongTagEditorActivity.class).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
    }

    @Test
    public void discardingKeepsTheOldValues() throws Exception {
        field(R.id.save_tags_title).setText("Gamma");
        editor.onBackPressed();
        // The positive button of the back dialog discards the edit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertTrue(editor.isFinishing());
        assertEquals("Alpha", TestHost.songNamed("Alpha").title);
        assertTrue(shown().contains("Alpha"));
    }

    @Test
    public void aBlankTitleIsRefusedWithItsMessage() throws Exception {
        // Whitespace alone counts as a blank title.
        field(R.id.save_tags_title).setText("  ");
        field(R.id.save_tags_artist).setText("Zed");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        TestHost.idle();
        assertEquals(editor.getString(R.string.title_is_null), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // The artist edit made at the same time is not saved either.
        assertEquals("Ann", TestHost.songNamed("Alpha").artist);
    }

    private EditText field(int id) {
        return (EditText) editor.findViewById(id);
    }

    private void save() throws Exception {
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Saving runs in the background and the editor finishes when it is done, so the toast is
        // read only afterwards.
        TestHost.waitUntil(editor::isFinishing);
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
    }

    /** The screen on top of the main activity's content. */
    private View screen() {
        // With nothing on top, an empty View stands in, so callers always get a root to lay out
        // and read.
        View root = TestHost.top(activity) == null ? new View(activity) : TestHost.top(activity);
        // Laid out before reading, so the texts reflect the latest data.
        TestHost.layout(root);
        return root;
    }

    /** The texts the screen on top shows, in layout order. */
    private List<String> shown() {
        return TestHost.texts(screen());
    }
}

/*
 * Robolectric tests exercise the Songs tab of MainActivity over three ten-second songs in one
 * temporary folder. setUp waits until the RecyclerView has bound all three rows. The helpers can
 * then read songs through SongListAdapter3 and open a row's popup menu by adapter position. Each
 * test acts through a row tap, a menu item or the quick controls bar, then waits on MusicPlayer's
 * queue and PlaybackBroadcastHandler's state, which update in the background.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.adapters.SongListAdapter3;
import lucky.music.player.mp3.trending.models.Song;
import lucky.music.player.mp3.trending.utils.FileProvider;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** The Songs tab of the started app: its rows, a tap, and the row menu by groups. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File music;
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "First", null, 1);
        TestHost.song(music, "b.wav", 10, "Beta", "Bob", "Second", null, 1);
        TestHost.song(music, "c.wav", 10, "Gamma", "Ann", "First", null, 2);
        TestHost.start(music);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so waiting
        // for row 2 makes every row usable by menu and the taps.
        TestHost.waitAdvancing(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null);
    }

    private Song song(int row) {
        // Reads the model behind a row, so the expected ids and titles come from the adapter
        // instead of being repeated.
        return ((SongListAdapter3) list.getAdapter()).getSong(row);
    }

    /** Opens the row's menu and picks the item with this label. */
    private void menu(int row, String label) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.popup_menu).performClick();
        TestHost.pick(label);
    }

    @Test
    public void tabListsTheFolderAndATapPlaysTheListFromThatSong() throws Exception {
        assertEquals("Alpha", TestHost.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.song_title));
        assertEquals("Gamma", song(2).title);
        // Tapping the middle row plays Beta but queues the whole list in list order.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestHost.waitAdvancing(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Beta".equals(PlaybackBroadcastHandler.currentSong.title));
        assertEquals(Arrays.toString(new long[]{song(0).id, song(1).id, song(2).id}),
                Arrays.toString(MusicPlayer.getQueue()));
        // The activity's title view follows the newly playing song.
        TestHost.waitAdvancing(() -> "Beta".equals(TestHost.text(activity, R.id.title)));
    }

    @Test
    public void playPlayNextAndAddToQueue() throws Exception {
        // Playing from the first row queues all three with Alpha current: [Alpha, Beta, Gamma].
        menu(0, "Play");
        TestHost.waitAdvancing(() -> MusicPlayer.getQueue().length == 3 && PlaybackBroadcastHandler.isPlaying
                && PlaybackBroadcastHandler.currentSongId == song(0).id);
        menu(2, "Play next");
        menu(1, "Add to queue");
        // Play next puts Gamma right after the current song, giving [Alpha, Gamma, Beta, Gamma];
        // add to queue appends Beta, giving the five ids expected.
        TestHost.waitAdvancing(() -> Arrays.equals(new long[]{song(0).id, song(2).id, song(1).id, song(2).id, song(1).id},
                MusicPlayer.getQueue()));
    }

    @Test
    public void addToAPlaylist() throws Exception {
        // The playlist is created holding song 0, so the dialog has a name to pick and the added
        // song lands second.
        long road = TestHost.playlist(activity, "Road", song(0).id);
        menu(1, "Add to playlist");
        TestHost.pick("Road");
        assertEquals("[" + song(0).id + ", " + song(1).id + "]", TestHost.members(activity, road).toString());
    }

    @Test
    public void goToAlbumAsksTheHomeForTheSongsAlbum() {
        menu(2, "Go to album");
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("navigate_album", album.getAction());
        // The -2 default makes a missing album_id extra fail rather than match.
        assertEquals(song(2).albumId, album.getLongExtra("album_id", -2));
    }

    @Test
    public void shareRingtoneInfoAndDelete() throws Exception {
        menu(0, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is served by the app's own file provider.
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        // A provider made at process start answers at once, before any background work has run.
        RxJavaPlugins.setIoSchedulerHandler(io -> new TestScheduler());
        try {
            Robolectric.buildContentProvider(FileProvider.class).create().get().openFile(stream, "r").close();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }

        menu(0, "Set as ringtone");
        // The default ringtone becomes the song's media-store entry, built from its id.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song(0).id),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        menu(0, "Song info");
        // The info dialog's message includes the artist.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ann"));

        // Deletes Beta, the second row.
        menu(1, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertFalse(new File(music, "b.wav").exists());
        // The list closes the gap, so Gamma moves up to row 1.
        TestHost.waitAdvancing(() -> list.getAdapter().getItemCount() == 2 && "Gamma".equals(song(1).title));
    }

    @Test
    public void quickControlsAnswerOnTheirNextView() throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.waitAdvancing(() -> PlaybackBroadcastHandler.isPlaying);
        android.app.Fragment bar = activity.getFragmentManager().findFragmentById(R.id.quick_controls_container);
        // Detaching and reattaching rebuilds the fragment's views, so the play button clicked next
        // is a new view that must still respond.
        activity.getFragmentManager().beginTransaction().detach(bar).commitNow();
        activity.getFragmentManager().beginTransaction().attach(bar).commitNow();
        activity.findViewById(R.id.play_pause).performClick();
        TestHost.waitAdvancing(() -> !PlaybackBroadcastHandler.isPlaying);
    }

    @Test
    public void quickControlsBarPausesSkipsSeeksAndOpensTheQueue() throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestHost.waitAdvancing(() -> MusicPlayer.getQueue().length == 3 && PlaybackBroadcastHandler.isPlaying
                && PlaybackBroadcastHandler.currentSongId == song(0).id);
        // Pause, next and previous each take effect in the background, so every step is awaited
        // before the next click.
        activity.findViewById(R.id.play_pause).performClick();
        TestHost.waitAdvancing(() -> !PlaybackBroadcastHandler.isPlaying);
        activity.findViewById(R.id.next).performClick();
        TestHost.waitAdvancing(() -> "Beta".equals(TestHost.text(activity, R.id.title)));
        activity.findViewById(R.id.previous).performClick();
        TestHost.waitAdvancing(() -> PlaybackBroadcastHandler.currentSongId == song(0).id);
        SeekBar bar = (SeekBar) activity.findViewById(R.id.song_progress);
        // The maximum equals the ten-second song in milliseconds, so progress 6000 seeks to 6
        // seconds; the check allows 500 ms of drift.
        assertEquals(10000, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6000, true);
        TestHost.waitAdvancing(() -> Math.abs(MusicPlayer.getPosition() - 6000) < 500);
        activity.findViewById(R.id.iv_open_play_queue).performClick();
        TestHost.idle();
        // Opening the queue pushes one fragment onto the support back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}

/*
 * Four songs by two artists, spread over four albums and two genres, are started; the repository
 * is cleared and the songs tab is opened until four rows show. The artist test follows "go to
 * artist" by feeding the started intent back into the same activity. It then checks the artist
 * detail list, whose row 0 holds an album strip and whose later rows are songs. The genre test
 * opens Rock directly through Navigator and adds album art for Alpha's album to check that the
 * header image loads.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import lucky.music.player.mp3.trending.activities.MainActivity;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.fragments.ArtistDetailFragment;
import lucky.music.player.mp3.trending.utils.Navigator;
import lucky.music.player.mp3.trending.utils.PlaybackBroadcastHandler;

/** Artist detail (from a song's "go to artist") and genre detail, in the started app. */
@RunWith(RobolectricTestRunner.class)
public class ArtistGenreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        File music = tmp.newFolder("music");
        TestHost.song(music, "a.wav", 10, "Alpha", "Ann", "First", "Rock", 1);
        TestHost.song(music, "b.wav", 10, "Beta", "Ann", "Second", "Pop", 1);
        TestHost.song(music, "c.wav", 10, "Gamma", "Bob", "Third", "Rock", 1);
        TestHost.song(music, "d.wav", 10, "Delta", "Bob", "Fourth", "Pop", 1);
        TestHost.start(music);
        // Cleared after start so the lists are loaded from this test's songs.
        SongRepository.getInstance().clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.tab_songs).performClick();
        TestHost.waitUntil(() -> TestHost.rows(activity, R.id.recyclerview).size() >= 4);
    }

    @Test
    public void goToArtistShowsOnlyTheArtistsSongsAndAlbumsAndPlaysATappedSong() throws Exception {
        TestHost.row(activity, R.id.recyclerview, "Gamma").findViewById(R.id.popup_menu).performClick();
        TestHost.pick(activity.getString(R.string.popup_go_to_artist));
        Intent navigate = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity takes the intent the menu started; newIntent delivers it to the
        // running activity, which then shows the artist detail.
        controller.newIntent(navigate);
        // Bob has two songs, and they fill rows 2 and 3 of the four rows.
        TestHost.waitUntil(() -> TestHost.current(activity) instanceof ArtistDetailFragment && TestHost.rows(activity, R.id.recycler_view_songs).size() == 4);

        List<View> rows = TestHost.rows(activity, R.id.recycler_view_songs);
        List<String> albums = TestHost.texts(rows.get(0).findViewById(R.id.recycler_view_album));
        Collections.sort(albums);
        // The strip shows Bob's two album titles, each with a "1 song" count; sorting removes the
        // order from the check.
        assertEquals("[1 song, 1 song, Fourth, Third]", albums.toString());
        // The album strip rebound in place keeps one spacing.
        RecyclerView songs = (RecyclerView) TestHost.top(activity).findViewById(R.id.recycler_view_songs);
        // Without an animator, notifyItemChanged rebinds the same row in place instead of
        // animating a replacement.
        songs.setItemAnimator(null);
        songs.getAdapter().notifyItemChanged(0);
        rows = TestHost.rows(activity, R.id.recycler_view_songs);
        // Rebinding must not add a second spacing decoration, so the count stays at 1.
        assertEquals(1, ((RecyclerView) rows.get(0).findViewById(R.id.recycler_view_album)).getItemDecorationCount());
        assertEquals("[Delta, Fourth]", TestHost.texts(rows.get(2)).toString());
        assertEquals("[Gamma, Third]", TestHost.texts(rows.get(3)).toString());
        TestHost.row(activity, R.id.recycler_view_songs, "Delta").performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Delta".equals(PlaybackBroadcastHandler.currentSong.title));
        // The tapped song is played from a queue of the artist's two songs.
        assertEquals(2, MusicPlayer.getQueue().length);
    }

    @Test
    public void genreDetailShowsOnlyTheGenresSongsAndPlaysThem() throws Exception {
        // Only the album of the genre's first song has art.
        File art = tmp.newFile("art.png");
        // A 60x60 PNG file serves as the cover of Alpha's album.
        ImageIO.write(new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB), "png", art);
        ContentValues cover = new ContentValues();
        cover.put("album_id", TestHost.songNamed("Alpha").albumId);
        cover.put("_data", art.getPath());
        // The album art row links the album id to the file path in _data.
        activity.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), cover);
        Navigator.showGenreDetail(activity, TestHost.genre(activity, "Rock"), null);
        TestHost.waitUntil(() -> TestHost.rows(activity, R.id.recycler_view_songs).size() == 4);
        ImageView header = (ImageView) TestHost.top(activity).findViewById(R.id.artist_art);
        // The header counts as loaded once its drawable is a decoded bitmap.
        TestHost.waitUntil(() -> header.getDrawable() instanceof BitmapDrawable);

        List<View> rows = TestHost.rows(activity, R.id.recycler_view_songs);
        assertEquals("[Alpha, First]", TestHost.texts(rows.get(2)).toString());
        assertEquals("[Gamma, Third]", TestHost.texts(rows.get(3)).toString());
        TestHost.row(activity, R.id.recycler_view_songs, "Gamma").performClick();
        TestHost.waitUntil(() -> PlaybackBroadcastHandler.isPlaying && PlaybackBroadcastHandler.currentSong != null
                && "Gamma".equals(PlaybackBroadcastHandler.currentSong.title));
        // The queue holds Rock's two songs, Alpha and Gamma.
        assertEquals(2, MusicPlayer.getQueue().length);
    }
}

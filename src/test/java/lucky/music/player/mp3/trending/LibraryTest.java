/*
 * Writes three tagged audio files into two subfolders of a temporary music folder, starts the app
 * over that folder, then reads the library back through SongRepository and a direct
 * MediaStoreQuery. Each assertion checks one grouping: sorted titles, albums with their track
 * counts, songs filtered by artist id, folders, and the members of one genre.
 */
package lucky.music.player.mp3.trending;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lucky.music.player.mp3.trending.data.MediaStoreQuery;
import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.models.Folder;
import lucky.music.player.mp3.trending.models.Query;
import lucky.music.player.mp3.trending.models.Song;

/** The library read back through the project's loaders from a folder of tagged files. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void songsAlbumsArtistsGenresAndFoldersComeFromTheTags() throws Exception {
        File music = tmp.newFolder("music");
        // Both rock files share artist Ann and album First, so they must merge into one album of
        // two tracks under one artist id.
        TestHost.song(new File(music, "rock"), "a.wav", 3, "Alpha", "Ann", "First", "Rock", 1);
        TestHost.song(new File(music, "rock"), "b.wav", 3, "Beta", "Ann", "First", "Rock", 2);
        // With a null title the song is titled after its file name without extension, so the
        // sorted titles read Alpha, Beta, c.
        TestHost.song(new File(music, "jazz"), "c.wav", 3, null, "Bob", "Second", "Jazz", 1);
        Application app = TestHost.start(music);

        List<Song> songs = SongRepository.getInstance().getSongs().blockingFirst();
        List<String> titles = new ArrayList<>();
        for (Song s : songs) titles.add(s.title);
        Collections.sort(titles);
        assertEquals("[Alpha, Beta, c]", titles.toString());

        List<Album> albums = SongRepository.getInstance().getAlbums().blockingFirst();
        assertEquals(2, albums.size());
        for (Album a : albums) assertEquals(a.title.equals("First") ? 2 : 1, a.trackCount);

        // Ann's id is read from the loaded songs rather than assumed; it stays -1 if no song has
        // artist Ann, and the filter then matches nothing.
        long ann = -1;
        for (Song s : songs) if (s.artist.equals("Ann")) ann = s.artistId;
        final long annId = ann;
        assertEquals(2, SongRepository.getInstance().getSongs(s -> s.artistId == annId).blockingFirst().size());

        List<Folder> folders = SongRepository.getInstance().getDirectories().blockingFirst();
        assertEquals(2, folders.size());

        Query q = Song.getQuery();
        // The genre id is looked up by name so the members URI addresses Rock, which holds a.wav
        // and b.wav.
        q.uri = MediaStore.Audio.Genres.Members.getContentUri("external", TestHost.genre(app, "Rock").genreId);
        assertEquals(2, MediaStoreQuery.load(app, Song::new, q).blockingFirst().size());
    }
}

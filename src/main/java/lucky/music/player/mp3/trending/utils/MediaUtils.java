/*
 * Detects audio files by extension and aggregates songs into per-album counts, which
 * groupAlbumsToArtists can then fold into per-artist totals.
 */
package lucky.music.player.mp3.trending.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lucky.music.player.mp3.trending.models.Album;
import lucky.music.player.mp3.trending.models.Playlist;
import lucky.music.player.mp3.trending.models.Song;

public class MediaUtils {
    /**
     * Stored lowercase; isAudioFile lowercases the extension before lookup, so case does not
     * matter.
     */
    private static Set<String> audioExtensions = new HashSet<>();

    static {
        audioExtensions.add("ogg");
        audioExtensions.add("mp3");
        audioExtensions.add("wma");
        audioExtensions.add("wav");
        audioExtensions.add("mp2");
        audioExtensions.add("ape");
        audioExtensions.add("aac");
        audioExtensions.add("flac");
        audioExtensions.add("m4r");
        audioExtensions.add("mmf");
        audioExtensions.add("mid");
        audioExtensions.add("midi");
        audioExtensions.add("ts");
        audioExtensions.add("m4a");
        audioExtensions.add("ota");
        audioExtensions.add("rtx");
    }

    public static boolean isAudioFile(String path) {
        boolean isAudio = false;
        if (path != null) {
            // Only the text after the last dot counts: song.MP3 gives mp3 and matches, while a
            // name with no dot, one ending in a dot, or a dotted folder holding an undotted file
            // (dir.x/file gives x/file) returns false.
            final int index = path.lastIndexOf('.');
            if (index >= 0) {
                final String ext = path.substring(index + 1);
                if (audioExtensions.contains(ext.toLowerCase(Locale.ENGLISH))) {
                    isAudio = true;
                }
            }
        }
        return isAudio;
    }

    public static List<Album> groupSongsToAlbums(List<Song> songs) {
        Map<Object, Album> map = new HashMap<>();
        for (Song song : songs) {
            // The first song of an albumId creates the Album with count 1 and each later one
            // increments trackCount, so three songs sharing albumId 7 give one album with 3
            // tracks; result order follows the HashMap, not the input.
            Album album = map.get(song.albumId);
            if (album != null) {
                album.trackCount++;
            } else {
                album = new Album(song.albumId, song.album, song.artist, song.artistId, 1, 0);
                map.put(album.albumId, album);
            }
        }
        return new ArrayList<>(map.values());
    }

    public static List<Playlist> groupAlbumsToArtists(List<Album> albums) {
        Map<Object, Playlist> map = new HashMap<>();
        for (Album album : albums) {
            // Keyed by artist name, not id, so albums whose different artistIds share a name merge
            // under the first album's id; each further album adds 1 to songCount and its
            // trackCount to rank.
            Playlist artist = map.get(album.artist);
            if (artist != null) {
                artist.songCount++;
                artist.rank += album.trackCount;
            } else {
                artist = new Playlist(album.artistId, album.artist, 1, album.trackCount);
                map.put(artist.name, artist);
            }
        }
        return new ArrayList<>(map.values());
    }
}

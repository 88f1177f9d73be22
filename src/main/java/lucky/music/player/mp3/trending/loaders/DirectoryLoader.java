/*
 * Builds a Folder from the repository's songs for a bucket id. Name and path come from the first
 * song's parent directory, and the count from the list size.
 */
package lucky.music.player.mp3.trending.loaders;

import android.content.Context;

import java.io.File;
import java.util.List;

import lucky.music.player.mp3.trending.data.SongRepository;
import lucky.music.player.mp3.trending.models.Folder;
import lucky.music.player.mp3.trending.models.Song;

/** Describes one library folder by its bucket id. */
public final class DirectoryLoader {

    /** The folder with its library song count; an empty Folder when no library song is in it. */
    public static Folder getDirectory(Context context, long bucketId) {
        List<Song> songs = SongRepository.getSongsInDirectory(context, bucketId);
        if (songs.isEmpty()) {
            return new Folder(bucketId, "", "", 0);
        }
        // Only the first song's path is read; the others are counted but not inspected.
        File dir = new File(songs.get(0).path).getParentFile();
        return new Folder(bucketId, dir.getName(), dir.getPath(), songs.size());
    }
}

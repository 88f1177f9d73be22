/*
 * A singleton whose one method delegates to SongRepository.getSongs(), so it shares that
 * repository's cache and filters.
 */
package lucky.music.player.mp3.trending.data;

import java.util.List;

import io.reactivex.Observable;
import lucky.music.player.mp3.trending.models.Song;

/** The whole library as one list, as SongRepository filters it. */
public final class SongLibrary {
    private static final SongLibrary INSTANCE = new SongLibrary();

    public static SongLibrary getInstance() {
        return INSTANCE;
    }

    public Observable<List<Song>> loadAllSongs() {
        return SongRepository.getInstance().getSongs();
    }
}

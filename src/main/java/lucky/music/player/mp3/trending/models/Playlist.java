/*
 * Serializable holder of an id, a name and two counts. Equality compares all four fields and the
 * hash uses only the id.
 */
package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

/**
 * A named group of songs (artists are grouped into it): songCount albums, rank songs in all.
 */
public class Playlist implements Serializable {
    public long playlistId;
    public String name;
    public int songCount;
    public int rank;

    public Playlist(long playlistId, String name, int songCount, int rank) {
        this.playlistId = playlistId;
        this.name = name;
        this.songCount = songCount;
        this.rank = rank;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist p = (Playlist) o;
        // Both counts are part of equality, so the same playlist with updated counts does not
        // compare equal to its old copy.
        return playlistId == p.playlistId && songCount == p.songCount && rank == p.rank
                && Song.eq(name, p.name);
    }

    @Override
    public int hashCode() {
        // Folds the long id into an int the way Long.hashCode does.
        return (int) (playlistId ^ (playlistId >>> 32));
    }
}

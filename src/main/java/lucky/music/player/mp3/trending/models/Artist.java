/*
 * Serializable row holder whose equality compares id, name, count and thumbnail. thumbnail is left
 * out of the constructor and stays null until a caller sets it.
 */
package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

/**
 * A row of the playlist tab: artistId is the playlist id (negative ids are the auto playlists),
 * trackCount its song count and thumbnail the first song's album art URI ("nosongs" if empty).
 */
public class Artist implements Serializable {
    public long artistId;
    public String name;
    public int trackCount;
    public String thumbnail;

    public Artist(long artistId, String name, int trackCount) {
        this.artistId = artistId;
        this.name = name;
        this.trackCount = trackCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Artist)) return false;
        Artist a = (Artist) o;
        // A null thumbnail counts as equal only to another null thumbnail, so setting the
        // thumbnail changes equality.
        return artistId == a.artistId && trackCount == a.trackCount && Song.eq(name, a.name)
                && Song.eq(thumbnail, a.thumbnail);
    }

    @Override
    public int hashCode() {
        // The hash uses artistId alone, which is consistent with equals because equal rows share
        // the id.
        return (int) (artistId ^ (artistId >>> 32));
    }
}

package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

/** A folder path kept by the app's scan settings: type INCLUDE (0) or EXCLUDE (1). */
public class InclExclItem implements Serializable {
    public static final int INCLUDE = 0;
    public static final int EXCLUDE = 1;

    public String path;
    public int type;

    public InclExclItem(String path, int type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InclExclItem)) return false;
        InclExclItem i = (InclExclItem) o;
        return type == i.type && Song.eq(path, i.path);
    }

    @Override
    public int hashCode() {
        return (path != null ? path.hashCode() : 0) * 31 + type;
    }
}

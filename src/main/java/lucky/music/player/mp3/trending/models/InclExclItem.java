/*
 * Plain Serializable pair of a folder path and an int type, read and written by MediaStoreScanner
 * as the two columns of a row.
 */
package lucky.music.player.mp3.trending.models;

import java.io.Serializable;

/** A folder path kept by the app's scan settings; type EXCLUDE (1) leaves it out of the library. */
public class InclExclItem implements Serializable {
    public static final int EXCLUDE = 1;

    public String path;
    public int type;

    public InclExclItem(String path, int type) {
        this.path = path;
        this.type = type;
    }
}

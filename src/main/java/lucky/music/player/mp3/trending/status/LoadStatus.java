/*
 * Names the two load states, LOADED and CLICKED.
 */
package lucky.music.player.mp3.trending.status;

public enum LoadStatus {
    LOADED, CLICKED
}

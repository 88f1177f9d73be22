/*
 * Maps an adapter position to a section label; rows outside any section may answer an empty
 * string.
 */
package lucky.music.player.mp3.trending.widgets;

/** A list adapter that names the section (e.g. the first letter) a row belongs to. */
public interface SectionNameProvider {
    String getSectionName(int position);
}

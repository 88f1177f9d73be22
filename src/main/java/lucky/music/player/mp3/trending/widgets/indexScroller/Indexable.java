/*
 * Supplies the name whose first character IndexHelper.letterOf uses to place the item in a
 * section.
 */
package lucky.music.player.mp3.trending.widgets.indexScroller;

/** A list item the index scroller can place: the text its section letter is taken from. */
public interface Indexable {
    String getIndexName();
}

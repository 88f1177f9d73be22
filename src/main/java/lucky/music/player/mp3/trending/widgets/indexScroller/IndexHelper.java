/*
 * buildIndex walks the items once and starts a new section whenever an item's letter differs from
 * the previous item's. The list must already be ordered by name, or a letter repeats as several
 * sections. The last list and its result are cached in two volatile statics. index reuses that
 * cache only for the same list object with an unchanged size, so reuse is keyed on identity and
 * size, not on content.
 */
package lucky.music.player.mp3.trending.widgets.indexScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter index of a list of Indexable items: each section letter and the first item in it.
 * Digits and other non-letters share "#". buildIndex works it out off the main thread; the
 * adapters ask index() for the same list and get the built one.
 */
public final class IndexHelper {
    private static volatile List<?> lastList;
    private static volatile Index lastIndex;

    public static final class Index {
        public final String[] sections;
        /** positions[i]: index of the first item of sections[i]. */
        public final int[] positions;
        /** sectionOf[p]: the section of item p. */
        public final int[] sectionOf;

        Index(String[] sections, int[] positions, int[] sectionOf) {
            this.sections = sections;
            this.positions = positions;
            this.sectionOf = sectionOf;
        }
    }

    public static Index buildIndex(List<? extends Indexable> items) {
        List<String> sections = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        // A null list is treated as empty: no sections, empty arrays.
        int size = items == null ? 0 : items.size();
        int[] sectionOf = new int[size];
        for (int i = 0; i < size; i++) {
            String letter = letterOf(items.get(i).getIndexName());
            // For example, the names Apple, avocado, Bob and 9x give sections [A, B, #], positions
            // [0, 2, 3] and sectionOf [0, 0, 1, 2], because letterOf upper-cases "avocado" to "A".
            if (sections.isEmpty() || !sections.get(sections.size() - 1).equals(letter)) {
                sections.add(letter);
                positions.add(i);
            }
            sectionOf[i] = sections.size() - 1;
        }
        int[] pos = new int[positions.size()];
        for (int i = 0; i < pos.length; i++) pos[i] = positions.get(i);
        Index index = new Index(sections.toArray(new String[0]), pos, sectionOf);
        lastIndex = index;
        lastList = items;
        return index;
    }

    /** The index of items: the one buildIndex made for this very list, or a new one. */
    public static Index index(List<? extends Indexable> items) {
        Index index = lastIndex;
        // The list is compared with == (reference equality), not equals, and the cached sectionOf
        // length must still match the item count.
        if (lastList == items && index != null && index.sectionOf.length == (items == null ? 0 : items.size())) {
            return index;
        }
        return buildIndex(items);
    }

    public static String letterOf(String name) {
        String s = name == null ? "" : name.trim();
        // Null, blank, and digit- or punctuation-first names all fall into "#"; only the first
        // character after trimming is checked.
        if (s.isEmpty() || !Character.isLetter(s.charAt(0))) return "#";
        return s.substring(0, 1).toUpperCase();
    }
}

package org.jpedal.render;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * holds the areas queued to be highlighted over each page, as {x, y, width, height} in PDF units from the top left
 */
public class DynamicRenderer {

    private final Map<Integer, int[][]> areas = new HashMap<>();

    /** flush all areas waiting */
    public void clearCache() {
        areas.clear();
    }

    /** queue areas for a page, added to those already queued or in their place */
    public void queue(final int[][] pageAreas, final boolean append, final int page) {
        // With append, the earlier areas come first and the new ones follow them.
        final int[][] old = append ? getAreas(page) : new int[0][];
        final int[][] all = Arrays.copyOf(old, old.length + pageAreas.length);
        System.arraycopy(pageAreas, 0, all, old.length, pageAreas.length);
        areas.put(page, all);
    }

    public int[][] getAreas(final int page) {
        // A page with nothing queued gives an empty array rather than null, and that default is
        // not stored.
        return areas.getOrDefault(page, new int[0][]);
    }
}

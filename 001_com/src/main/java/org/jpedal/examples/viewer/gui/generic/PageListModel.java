package org.jpedal.examples.viewer.gui.generic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * entries found in a document, listed by page
 */
public class PageListModel {

    private final Map<Integer, PageListView> lists = new HashMap<>();

    /** in mode 2 stepping through the list passes over pages without entries */
    private final int displayMode;

    private final int endPage;

    private PageListView current = new PageListView();

    public PageListModel(final int displayMode, final int endPage) {
        this.displayMode = displayMode;
        this.endPage = endPage;
    }

    public void add(final int page, final String text, final Object ranges) {
        // Each entry goes into the list for its page, made on first use.
        lists.computeIfAbsent(page, p -> new PageListView()).addEntry(page, text, ranges);
    }

    /**
     * The list last asked for is kept, so getPageRanges can still return its ranges.
     */
    public void clear() {
        lists.clear();
    }

    public PageListView getPageList(final int page) {
        // Asking for a page without entries stores an empty list for it. The list asked for
        // becomes the one getPageRanges reads.
        current = lists.computeIfAbsent(page, p -> new PageListView());
        return current;
    }

    /** the ranges of the entries of the list last asked for */
    public List<Object> getPageRanges() {
        // Before any getPageList call, this is the empty list made with the model.
        return current.getEntryRanges();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getEndPage() {
        return endPage;
    }
}

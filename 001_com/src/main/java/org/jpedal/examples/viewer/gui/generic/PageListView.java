package org.jpedal.examples.viewer.gui.generic;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * the entries of one page: a text shown in the list, the page and the areas each one marks
 */
public class PageListView extends JList<String> {

    private final DefaultListModel<String> texts = new DefaultListModel<>();

    /**
     * The three lists stay in step, index i of each being the same entry, as long as addEntry is
     * the only way in.
     */
    private final List<Integer> pageNumbers = new ArrayList<>();

    private final List<Object> entryRanges = new ArrayList<>();

    public PageListView() {
        setModel(texts);
    }

    /** ranges is an int[] {x, y, width, height} or an int[][] of them */
    public void addEntry(final int page, final String text, final Object ranges) {
        // Adding to the model also shows the text in this list.
        texts.addElement(text);
        pageNumbers.add(page);
        entryRanges.add(ranges);
    }

    public int getEntryCount() {
        return pageNumbers.size();
    }

    public List<Integer> getPageNumbers() {
        return pageNumbers;
    }

    public List<Object> getEntryRanges() {
        return entryRanges;
    }
}

package org.jpedal.examples.viewer.gui.generic;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * values shared by the parts of the viewer: the file, its pages and the page shown
 */
public class CommonValues {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private String selectedFile;

    /**
     * The page starts at 1, while the count stays 0 until setPageCount is called.
     */
    private int currentPage = 1, pageCount, alternatePageCount, modeOfOperation;

    /** listeners are told when the current page changes */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public String getSelectedFile() {
        return selectedFile;
    }

    public void setSelectedFile(final String selectedFile) {
        this.selectedFile = selectedFile;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(final int page) {
        final int old = currentPage;
        currentPage = page;
        // PropertyChangeSupport fires nothing when old and new are equal, so setting the shown
        // page again redraws nothing.
        changes.firePropertyChange("currentPage", old, page);
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(final int pageCount) {
        // No event is fired, so listeners learn of a new count only through the next page change.
        this.pageCount = pageCount;
    }

    /** true where the pages are counted another way than the decoder does */
    public boolean useAlternatePageCount() {
        // Only a count above 0 counts as alternate.
        return alternatePageCount > 0;
    }

    public int getAlternatePageCount() {
        return alternatePageCount;
    }

    public int getModeOfOperation() {
        return modeOfOperation;
    }
}

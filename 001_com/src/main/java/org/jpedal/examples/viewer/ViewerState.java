package org.jpedal.examples.viewer;

import org.jpedal.examples.viewer.gui.generic.CommonValues;

/**
 * state of the viewer as its commands see it
 */
public class ViewerState extends CommonValues {

    private static volatile boolean busy;

    private String currentFile;

    private boolean rangeQueueMode, option;

    private int popupX;

    /** true while a file is being opened */
    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(final boolean value) {
        busy = value;
    }

    public int getPage() {
        return getCurrentPage();
    }

    public void setPage(final int page) {
        setCurrentPage(page);
    }

    /** the file open in the decoder, null until one opens */
    public String getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(final String currentFile) {
        this.currentFile = currentFile;
    }

    /** queue the areas of every entry on a page, not only those of the selected one */
    public boolean isRangeQueueMode() {
        return rangeQueueMode;
    }

    public void setRangeQueueMode(final boolean rangeQueueMode) {
        this.rangeQueueMode = rangeQueueMode;
    }

    /** where on the screen the page popup opens */
    public int getPopupX() {
        return popupX;
    }

    public void setPopupX(final int popupX) {
        this.popupX = popupX;
    }

    public void setOption(final boolean on) {
        option = on;
    }
}

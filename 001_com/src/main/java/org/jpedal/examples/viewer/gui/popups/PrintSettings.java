package org.jpedal.examples.viewer.gui.popups;

import javafx.print.Paper;

/**
 * the options chosen for a print
 */
public interface PrintSettings {

    /** the name of the printer, "" where none is chosen */
    String getPrinter();

    /**
     * The paper to print on, unless usePdfPaperSize is true.
     */
    Paper getPaperSize();

    /** use the size of each PDF page rather than the paper chosen */
    boolean usePdfPaperSize();

    boolean isAutoRotateAndCenter();

    boolean isReversed();

    int getCopies();

    /** 0 the page as it is, 1 fit to the paper, 2 fit to the paper but never enlarged */
    int getScalingMode();

    /** 8 every page, 16 the odd pages, 32 the even pages */
    int getPageLayoutMode();

    /**
     * Page numbers start at 1.
     */
    int getFirstPage();

    int getLastPage();
}

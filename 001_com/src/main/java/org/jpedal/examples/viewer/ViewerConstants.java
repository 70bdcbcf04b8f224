package org.jpedal.examples.viewer;

/**
 * what stepping through the page list ran into
 */
public class ViewerConstants {

    /**
     * These codes can't be combined as flags, since 3 equals 1 | 2.
     */
    public static final int WRAPPED_TO_LAST_PAGE = 1;

    public static final int NO_PAGE_ENTRIES = 2;

    public static final int END_PAGE_REACHED = 3;
}

package org.jpedal.display;

/**
 * options of the page layout
 */
public enum DisplayOption {
    /**
     * The only option, so a set from getDisplayOptions either holds it or is empty.
     */
    SEPARATE_COVER
}

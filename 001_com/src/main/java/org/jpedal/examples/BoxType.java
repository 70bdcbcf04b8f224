package org.jpedal.examples;

/**
 * the box of a page whose bounds are wanted
 */
public enum BoxType {
    /**
     * The crop box is the visible area; the media box is the whole sheet.
     */
    CROPBOX, MEDIABOX
}

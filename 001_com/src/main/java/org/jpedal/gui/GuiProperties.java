package org.jpedal.gui;

/**
 * settings of the window by key: 1 the space around the page, 2 the colour behind it
 */
public class GuiProperties {

    /**
     * Key 0 holds 0; a negative key or one above 2 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] values = {0, 10, 0x808080};

    public int getValue(final int key) {
        return values[key];
    }
}

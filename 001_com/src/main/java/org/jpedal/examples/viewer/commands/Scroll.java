package org.jpedal.examples.viewer.commands;

import java.awt.Rectangle;

import org.jpedal.DecoderPanel;

/**
 * scrolls the page display
 */
public class Scroll {

    /** bring an area {x, y, width, height} of the page shown, in PDF units from the top left, into view */
    public static void scrollToArea(final int[] area, final int page, final DecoderPanel decoder) {
        final float scaling = decoder.getScaling();
        // Each of x, y, width and height is scaled and rounded. For example, {100, 200, 50, 20} at
        // scaling 1.5 gives 150, 300, 75, 30.
        decoder.scrollRectToVisible(new Rectangle(Math.round(area[0] * scaling), Math.round(area[1] * scaling),
                Math.round(area[2] * scaling), Math.round(area[3] * scaling)));
    }
}

package org.jpedal.examples.viewer.gui;

import javax.swing.JLabel;

import org.jpedal.gui.GuiContainer;

/**
 * shows the page, the page count and the zoom
 */
public class PageNavigator extends JLabel {

    /**
     * Reads the page values and zoom again on each call; a zoom of 1.25 shows as 125%.
     */
    public void update(final GuiContainer gui) {
        setText(gui.getValues().getCurrentPage() + " / " + gui.getValues().getPageCount() + "  " + Math.round(gui.getZoom() * 100) + '%');
    }
}

/*
 * A Runnable that first asks the GUI to update its view aligned top and left, then repaints the
 * display, so the repaint draws the new layout.
 */
package org.jpedal.display.swing;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.jpedal.gui.GuiContainer;

/**
 * lays the page out on the event thread
 */
class LayoutTask implements Runnable {

    private final JComponent display;

    private final GuiContainer gui;

    LayoutTask(final JComponent display, final GuiContainer gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void run() {
        gui.updateView(SwingConstants.TOP, SwingConstants.LEFT);
        display.repaint();
    }
}

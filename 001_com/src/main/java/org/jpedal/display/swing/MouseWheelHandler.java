/*
 * In single page mode the wheel steps one page at a time through the shared values. In any other
 * mode the wheel event is passed on to the scroll pane so that it scrolls as usual.
 */
package org.jpedal.display.swing;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jpedal.examples.viewer.gui.generic.CommonValues;
import org.jpedal.gui.GuiContainer;

/**
 * the wheel turns the pages in single page mode and scrolls otherwise
 */
class MouseWheelHandler implements MouseWheelListener {

    private final JComponent display;

    private final GuiContainer gui;

    MouseWheelHandler(final JComponent display, final GuiContainer gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        if (gui.isSinglePageMode()) {
            final CommonValues values = gui.getValues();
            // signum makes any amount of rotation a single step. For example, a rotation of 3 on
            // page 5 gives page 6, and -2 gives page 4.
            final int page = values.getCurrentPage() + Integer.signum(e.getWheelRotation());
            // A step past either end is dropped, so scrolling up on page 1 or down on the last
            // page leaves the page as it was.
            if (page >= 1 && page <= values.getPageCount()) {
                values.setCurrentPage(page);
            }
        } else {
            // A component that has its own wheel listener does not pass wheel events on to its
            // parent, so the event is converted into the scroll pane's coordinates and dispatched
            // there by hand.
            gui.getScrollPane().dispatchEvent(SwingUtilities.convertMouseEvent(display, e, gui.getScrollPane()));
        }
    }
}

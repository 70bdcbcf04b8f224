/*
 * Pans the page by dragging. mouseMoved records the pointer's position on the screen. Each drag
 * event then moves the visible rectangle by the reverse of the pointer's movement since the last
 * event, so the page follows the hand.
 */
package org.jpedal.display.swing;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.jpedal.gui.GuiContainer;

/**
 * drags the page about in its scroll pane
 */
class MouseMotionHandler extends MouseMotionAdapter {

    private final JComponent display;

    private final GuiContainer gui;

    private Point last = new Point();

    MouseMotionHandler(final JComponent display, final GuiContainer gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        // Screen coordinates stay fixed while the component scrolls under the pointer, so the
        // difference taken in mouseDragged does not jump.
        last = e.getLocationOnScreen();
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        final Point now = e.getLocationOnScreen();
        final JViewport viewport = gui.getScrollPane().getViewport();
        // The viewport's visible rectangle is given in the coordinates of its view, so it is
        // converted into the display's coordinates before scrollRectToVisible is called on the
        // display.
        final Rectangle visible = SwingUtilities.convertRectangle(viewport.getView(), viewport.getViewRect(), display);
        // For example, dragging from screen x 300 to x 280 gives +20, so the view moves 20 pixels
        // right and the page appears to move left with the pointer.
        visible.translate(last.x - now.x, last.y - now.y);
        last = now;
        display.scrollRectToVisible(visible);
    }
}

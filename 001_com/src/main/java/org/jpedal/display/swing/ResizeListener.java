/*
 * Lays the view out again, aligned top and left, and refreshes the display each time the component
 * it listens to is resized.
 */
package org.jpedal.display.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingConstants;

import org.jpedal.PdfDecoder2;
import org.jpedal.display.Display;
import org.jpedal.gui.GuiContainer;

/**
 * lays the page out again when the visible area changes size
 */
class ResizeListener extends ComponentAdapter {

    private final Display display;

    private final GuiContainer gui;

    private final PdfDecoder2 decoder;

    ResizeListener(final Display display, final GuiContainer gui, final PdfDecoder2 decoder) {
        this.display = display;
        this.gui = gui;
        this.decoder = decoder;
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        // While the decoder reports no pages, which includes when no file is open, a resize does
        // nothing.
        if (decoder.getPageCount() > 0) {
            gui.updateView(SwingConstants.TOP, SwingConstants.LEFT);
            display.refreshView();
        }
    }
}

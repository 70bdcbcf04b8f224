/*
 * Paints the page image held by its PageViewer, offset by the viewer's inset on both axes. While
 * no image is set, including after a failed render, only the background is painted.
 */
package org.jpedal.display.swing;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.jpedal.PdfDecoder2;

/**
 * panel which paints the page of its viewer
 */
public class PageDisplayBase extends JPanel {

    final PageViewer viewer;

    protected PageDisplayBase(final PdfDecoder2 decoder) {
        viewer = new PageViewer(this, decoder);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (viewer.image != null) {
            g.drawImage(viewer.image, viewer.inset, viewer.inset, null);
        }
    }

    public void reset() {
        // A 1×1 rectangle at the origin makes the enclosing viewport scroll to the top left
        // corner.
        scrollRectToVisible(new Rectangle(0, 0, 1, 1));
    }
}

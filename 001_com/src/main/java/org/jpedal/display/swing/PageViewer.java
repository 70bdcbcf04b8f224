/*
 * Holds the image that a display component paints, together with its inset and a zoom value.
 * showPage draws a page through the decoder and sizes the component to fit it, and refresh does
 * the same for the decoder's current page. configure sets the inset that PageDisplayBase uses when
 * painting, so it should be called before a page is shown for the size and drawing to match.
 */
package org.jpedal.display.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;

import javax.swing.JComponent;

import org.jpedal.PdfDecoder2;
import org.jpedal.exception.PdfException;

/**
 * holds the page shown by a display and its zoom value
 */
class PageViewer {

    private final JComponent view;

    private final PdfDecoder2 decoder;

    /**
     * A JavaFX property that starts at 1. Change listeners registered through zoomProperty run
     * only when set gives a value different from the current one.
     */
    private final DoubleProperty zoom = new SimpleDoubleProperty(1);

    BufferedImage image;

    /** space around the page */
    int inset;

    PageViewer(final JComponent view, final PdfDecoder2 decoder) {
        this.view = view;
        this.decoder = decoder;
    }

    DoubleProperty zoomProperty() {
        return zoom;
    }

    void setZoom(final double value) {
        zoom.set(value);
    }

    PdfDecoder2 getDecoder() {
        return decoder;
    }

    void configure(final int inset, final int background) {
        this.inset = inset;
        view.setBackground(new Color(background));
    }

    void showPage(final int page) {
        try {
            image = decoder.getPageAsImage(page);
            // The preferred size adds the inset on each side. For example, an image of 600×800
            // with an inset of 10 gives 620×820.
            view.setPreferredSize(new Dimension(image.getWidth() + 2 * inset, image.getHeight() + 2 * inset));
        } catch (final PdfException e) {
            // On failure there is no image to paint, and the preferred size stays as it was.
            // revalidate and repaint still run below.
            image = null;
        }
        view.revalidate();
        view.repaint();
    }

    void refresh() {
        // Shows whichever page the decoder reports as current, at its current scaling.
        showPage(decoder.getPageNumber());
    }
}

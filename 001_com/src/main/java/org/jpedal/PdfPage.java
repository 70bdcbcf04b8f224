package org.jpedal;

import java.awt.image.BufferedImage;

import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import org.jpedal.exception.PdfException;

/**
 * a page of a file as a JavaFX node, drawn at its scaling with one point a unit, for printing
 */
public class PdfPage extends ImageView implements ForwardingDecoder {

    /** pixels drawn for each point */
    private static final float RESOLUTION = 300f / 72;

    private final DecoderImpl decoder = new DecoderImpl(false);

    public PdfPage(final String file) throws PdfException {
        decoder.openPdfFile(file);
        setPreserveRatio(true);
    }

    /**
     * Keeps the current scaling and changes only the page.
     */
    public void setPageNumber(final int page) {
        decoder.updateZoom(decoder.getScaling(), page);
    }

    /** drop the image of the page drawn before */
    public void preparePage() {
        setImage(null);
    }

    @Override
    public void decodePage(final int page) throws PdfException {
        decoder.decodePage(page);
        final float scaling = decoder.getScaling();
        // Draws at 300 pixels an inch. For example, at scaling 1 the factor is 300 / 72, about
        // 4.17, so a page 612 points wide comes out about 2550 pixels wide.
        decoder.updateZoom(scaling * RESOLUTION, page);
        final BufferedImage image;
        try {
            image = decoder.getPageAsImage(page);
        } finally {
            decoder.updateZoom(scaling, page);
        }
        final int w = image.getWidth(), h = image.getHeight();
        final WritableImage drawn = new WritableImage(w, h);
        // Copies the ARGB pixels row by row with a stride of w, one int for each pixel.
        drawn.getPixelWriter().setPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), image.getRGB(0, 0, w, h, null, 0, w), 0, w);
        setImage(drawn);
        // Shrinks the node back to one unit a point. For example, 2550 pixels / 4.17 gives about
        // 612 units.
        setFitWidth(w / RESOLUTION);
    }

    @Override
    public PdfDecoder2 decoder() {
        return decoder;
    }
}

package org.jpedal;

import java.awt.image.BufferedImage;
import java.util.Set;

import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;

import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.DocumentTextHolder;
import org.jpedal.objects.PdfPageData;

/**
 * a page of a file as a JavaFX node, drawn at its scaling with one point a unit, for printing
 */
public class PdfPage extends ImageView implements PdfDecoder2 {

    /** pixels drawn for each point */
    private static final float RESOLUTION = 300f / 72;

    private final DecoderImpl decoder = new DecoderImpl(false);

    public PdfPage(final String file) throws PdfException {
        decoder.openPdfFile(file);
        setPreserveRatio(true);
    }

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
        decoder.updateZoom(scaling * RESOLUTION, page);
        final BufferedImage image;
        try {
            image = decoder.getPageAsImage(page);
        } finally {
            decoder.updateZoom(scaling, page);
        }
        final int w = image.getWidth(), h = image.getHeight();
        final WritableImage drawn = new WritableImage(w, h);
        drawn.getPixelWriter().setPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), image.getRGB(0, 0, w, h, null, 0, w), 0, w);
        setImage(drawn);
        setFitWidth(w / RESOLUTION);
    }

    @Override
    public void setPageScaling(final float scaling, final int page) {
        decoder.updateZoom(scaling, page);
    }

    @Override
    public int getPageCount() {
        return decoder.getPageCount();
    }

    @Override
    public int getPageNumber() {
        return decoder.getPageNumber();
    }

    @Override
    public int getDisplayMode() {
        return decoder.getDisplayMode();
    }

    @Override
    public Set<DisplayOption> getDisplayOptions() {
        return decoder.getDisplayOptions();
    }

    @Override
    public float getScaling() {
        return decoder.getScaling();
    }

    @Override
    public PdfPageData getPdfPageData() {
        return decoder.getPdfPageData();
    }

    @Override
    public BufferedImage getPageAsImage(final int page) throws PdfException {
        return decoder.getPageAsImage(page);
    }

    @Override
    public void openPdfFile(final String file) throws PdfException {
        decoder.openPdfFile(file);
    }

    @Override
    public void openPdfFileWithPassword(final String file, final String password) throws PdfException {
        decoder.openPdfFileWithPassword(file, password);
    }

    @Override
    public void openPdfArray(final byte[] data) throws PdfException {
        decoder.openPdfArray(data);
    }

    @Override
    public void openPdfArrayWithPassword(final byte[] data, final String password) throws PdfException {
        decoder.openPdfArrayWithPassword(data, password);
    }

    @Override
    public boolean isOpen() {
        return decoder.isOpen();
    }

    @Override
    public void closePdfFile() {
        decoder.closePdfFile();
    }

    @Override
    public String getFileName() {
        return decoder.getFileName();
    }

    @Override
    public boolean isEncrypted() {
        return decoder.isEncrypted();
    }

    @Override
    public boolean isPasswordSupplied() {
        return decoder.isPasswordSupplied();
    }

    @Override
    public boolean isExtractionAllowed() {
        return decoder.isExtractionAllowed();
    }

    @Override
    public DocumentTextHolder getDocumentInfo() {
        return decoder.getDocumentInfo();
    }

    @Override
    public boolean hasMarkedContent() {
        return decoder.hasMarkedContent();
    }

    @Override
    public void flush(final boolean all) {
        decoder.flush(all);
    }
}

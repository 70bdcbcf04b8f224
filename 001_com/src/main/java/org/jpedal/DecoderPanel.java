package org.jpedal;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jpedal.display.Display;
import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.DocumentTextHolder;
import org.jpedal.objects.PdfPageData;
import org.jpedal.render.DynamicRenderer;

/**
 * the panel which holds the display of a decoder's pages
 */
public class DecoderPanel extends JPanel implements PdfDecoder2 {

    private final Decoder decoder;

    public DecoderPanel(final Decoder decoder) {
        this.decoder = decoder;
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
    public void decodePage(final int page) throws PdfException {
        decoder.decodePage(page);
    }

    @Override
    public boolean hasMarkedContent() {
        return decoder.hasMarkedContent();
    }

    @Override
    public void flush(final boolean all) {
        decoder.flush(all);
    }

    @Override
    public void setPageScaling(final float scaling, final int page) {
        decoder.setPageScaling(scaling, page);
    }

    public DynamicRenderer getRenderer() {
        return decoder.getRenderer();
    }

    /** the display of the pages */
    public Display getPages() {
        return decoder.getLayout();
    }

    public void updateZoom(final float scaling, final int page) {
        decoder.updateZoom(scaling, page);
    }

    public List<int[]> findText(final int page, final String text, final boolean caseSensitive) throws PdfException {
        return decoder.findText(page, text, caseSensitive);
    }

    /** move the page display right by a number of pixels */
    public void setDisplayOffset(final int offset) {
        setBorder(BorderFactory.createEmptyBorder(0, offset, 0, 0));
    }
}

package org.jpedal;

import java.awt.image.BufferedImage;
import java.util.Set;

import javax.swing.JPanel;

import org.jpedal.display.DisplayOption;
import org.jpedal.exception.PdfException;
import org.jpedal.objects.PdfPageData;

/**
 * the panel which holds the display of a decoder's pages
 */
public class DecoderPanel extends JPanel implements PdfDecoder2 {

    private final PdfDecoder2 decoder;

    public DecoderPanel(final PdfDecoder2 decoder) {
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
}

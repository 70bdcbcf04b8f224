package org.jpedal;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.jpedal.display.Display;
import org.jpedal.exception.PdfException;
import org.jpedal.render.DynamicRenderer;

/**
 * the panel which holds the display of a decoder's pages
 */
public class DecoderPanel extends JPanel implements ForwardingDecoder {

    private final Decoder decoder;

    public DecoderPanel(final Decoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Every PdfDecoder2 call not written in this class goes to this decoder through the defaults
     * of ForwardingDecoder.
     */
    @Override
    public PdfDecoder2 decoder() {
        return decoder;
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
        // Replaces any border set before, so each call sets the offset afresh rather than adding
        // to it.
        setBorder(BorderFactory.createEmptyBorder(0, offset, 0, 0));
    }
}

package org.jpedal;

import java.util.List;

import org.jpedal.display.Display;
import org.jpedal.exception.PdfException;
import org.jpedal.render.DynamicRenderer;

/**
 * the decoder as the viewer's commands drive it
 */
public interface Decoder extends PdfDecoder2 {

    void setOptionEnabled(boolean on);

    DynamicRenderer getRenderer();

    Display getLayout();

    /**
     * Changes the scale and the current page. In DecoderImpl this does not redraw.
     */
    void updateZoom(float scaling, int page);

    void updatePage(int page);

    /** the areas {x, y, width, height} of each place the text is found on a page, in PDF units from the top left */
    List<int[]> findText(int page, String text, boolean caseSensitive) throws PdfException;
}

package org.jpedal;

import org.jpedal.display.Display;
import org.jpedal.render.DynamicRenderer;

/**
 * the decoder as the viewer's commands drive it
 */
public interface Decoder extends PdfDecoder2 {

    void setOptionEnabled(boolean on);

    DynamicRenderer getRenderer();

    Display getLayout();

    void updateZoom(float scaling, int page);

    void updatePage(int page);
}

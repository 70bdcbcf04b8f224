package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;

/**
 * Restores the graphics state saved last.
 */
public class GRestore extends PdfShape {
    @Override
    public void render(PdfPageRenderer renderer) {
        // Pairs with an earlier GSave.
        renderer.gRestore();
    }
}

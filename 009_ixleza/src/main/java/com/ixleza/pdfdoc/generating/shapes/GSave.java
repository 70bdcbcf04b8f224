/*
 * A shape that, when rendered, saves the renderer's graphics state; pair it with a later GRestore.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;

/**
 * Saves the graphics state.
 */
public class GSave extends PdfShape {
    @Override
    public void render(PdfPageRenderer renderer) {
        renderer.gSave();
    }
}

package com.ixleza.pdfdoc.generating.rendering;

/**
 * How the glyphs of text are painted.
 */
public enum PdfTextRenderMode {
    FILL, STROKE, FILL_STROKE, INVISIBLE, FILL_CLIP, STROKE_CLIP, FILL_STROKE_CLIP, CLIP;

    /**
     * The rendering mode number of the PDF Tr operator.
     */
    public int toMLTextRenderMode() {
        // The ordinals are the Tr numbers 0 to 7, so the declaration order must stay as it is.
        return ordinal();
    }
}

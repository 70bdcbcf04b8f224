/*
 * Wraps its items in one marked-content sequence. render opens the sequence with the tag, renders
 * each item of the list on the same renderer and then closes the sequence. Callers fill the
 * sequence through the list that getDrawingList returns, which is the one render reads.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;

import java.util.ArrayList;
import java.util.List;

/**
 * A marked-content sequence around the drawings it holds.
 */
public class PdfMarkedContent extends PdfShape {
    private final String tag;
    private final ArrayList<PdfRenderable> drawingList = new ArrayList<PdfRenderable>();

    public PdfMarkedContent(String tag) {
        this.tag = tag;
    }

    public final List<PdfRenderable> getDrawingList() {
        return drawingList;
    }

    @Override
    public void render(PdfPageRenderer renderer) {
        renderer.getDrawingSurface().beginMarkedContent(tag);
        // Items render in the order they were added to the list.
        for (PdfRenderable item : drawingList) {
            item.render(renderer);
        }
        renderer.getDrawingSurface().endMarkedContent();
    }
}

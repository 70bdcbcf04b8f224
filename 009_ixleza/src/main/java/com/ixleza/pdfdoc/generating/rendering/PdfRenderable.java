package com.ixleza.pdfdoc.generating.rendering;

/**
 * Something that draws itself through a page renderer.
 */
public interface PdfRenderable {
    /**
     * The renderer is passed on each call, so one renderable can be drawn on several pages.
     */
    void render(PdfPageRenderer renderer);

    String getName();

    void setName(String name);
}

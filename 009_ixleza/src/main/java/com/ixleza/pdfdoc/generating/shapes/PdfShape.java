package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;

/**
 * The base of the shapes: a renderable with a name.
 */
public abstract class PdfShape implements PdfRenderable {
    /**
     * Null until setName is called; no shown render reads it.
     */
    private String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }
}

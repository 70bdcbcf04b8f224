/*
 * Wraps one colour space holder so the document's colour space manager can keep it by global name;
 * disposing it frees nothing.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.colors;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;

/**
 * A colour space held as a document resource.
 */
public class PdfColorSpaceResource extends PdfResource {
    private final ColorSpaceHolder colorSpaceHolder;

    public PdfColorSpaceResource(ColorSpaceHolder colorSpaceHolder) {
        this.colorSpaceHolder = colorSpaceHolder;
    }

    public final ColorSpaceHolder getColorSpaceHolder() {
        return colorSpaceHolder;
    }
}

package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * A vector path: the operations that draw it.
 */
public class PdfPath {
    private final ArrayList<PdfPathOperation> pathOperations = new ArrayList<PdfPathOperation>();

    public final List<PdfPathOperation> getPathOperations() {
        return pathOperations;
    }
}

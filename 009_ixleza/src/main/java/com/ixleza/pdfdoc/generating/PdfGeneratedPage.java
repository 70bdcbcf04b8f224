package com.ixleza.pdfdoc.generating;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.annotations.BaseAnnotation;
import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * A page that a document generates: what it draws, in order, and its annotations.
 */
public class PdfGeneratedPage extends BasePage {
    private final ArrayList<PdfRenderable> drawingList = new ArrayList<PdfRenderable>();
    private final ArrayList<BaseAnnotation> annotations = new ArrayList<BaseAnnotation>();
    private ImportResourceInfo importResourceInfo;

    public PdfGeneratedPage(PdfBounds mediaBox) {
        super(mediaBox);
    }

    public final List<PdfRenderable> getDrawingList() {
        return drawingList;
    }

    public final List<BaseAnnotation> getAnnotations() {
        return annotations;
    }

    /**
     * The resources of the imported content the page draws on, or null.
     */
    public final ImportResourceInfo getImportResourceInfo() {
        return importResourceInfo;
    }

    public final void setImportResourceInfo(ImportResourceInfo value) {
        importResourceInfo = value;
    }
}

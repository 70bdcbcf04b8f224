package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.generating.importing.ImportResourceInfo;
import com.ixleza.pdfdoc.generating.midlevelextensions.AppearanceRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.midlevel.GraphicsState;
import com.ixleza.pdfdoc.midlevel.PdfDocument;

/**
 * A document's interactive form, with the resources of the form it was imported from.
 */
public class PdfForm {
    private ImportResourceInfo importResourceInfo;

    public final ImportResourceInfo getImportResourceInfo() {
        return importResourceInfo;
    }

    public final void setImportResourceInfo(ImportResourceInfo value) {
        importResourceInfo = value;
    }

    /**
     * The text appearance a default appearance (DA) string sets, its font named as in the resources; null for no
     * string.
     */
    public static PdfTextAppearance dAStringToAPdfTextAppearance(PdfDocument document,
            ImportResourceInfo importResourceInfo, String da) {
        if (da == null) {
            return null;
        }
        AppearanceRenderer renderer = new AppearanceRenderer(da);
        renderer.run(document, importResourceInfo == null ? null : importResourceInfo.getResources());
        GraphicsState state = renderer.getGState();
        return state == null ? null : new PdfTextAppearance(state.getFontName(), state.getFontSize());
    }
}

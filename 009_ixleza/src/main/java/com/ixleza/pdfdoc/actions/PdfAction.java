package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

/**
 * An action of a bookmark: the mid-level action it writes.
 */
public class PdfAction {
    private final com.ixleza.pdfdoc.midlevel.PdfAction action;

    public PdfAction(com.ixleza.pdfdoc.midlevel.PdfAction action) {
        this.action = action;
    }

    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        return action;
    }
}

package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

/**
 * Something a viewer does when a bookmark or an annotation is clicked; an action read from a document writes the
 * mid-level action it was read as, the kinds of action make theirs.
 */
public class PdfAction {
    /**
     * Null for the kinds of action, which override toMLPdfAction and build their own.
     */
    private final com.ixleza.pdfdoc.midlevel.PdfAction action;

    public PdfAction(com.ixleza.pdfdoc.midlevel.PdfAction action) {
        this.action = action;
    }

    /**
     * For subclasses, which make their mid-level action instead of wrapping one.
     */
    protected PdfAction() {
        this(null);
    }

    /**
     * The action dictionary for the document being written.
     */
    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        // The same wrapped object on every call.
        return action;
    }
}

package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

/**
 * Something a viewer does when an annotation or bookmark is clicked.
 */
public abstract class PdfAction {
    /**
     * The action dictionary for the document being written.
     */
    public abstract com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer);
}

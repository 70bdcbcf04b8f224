/*
 * Makes an action that shows a destination of the document. When written, it becomes a mid-level
 * destination action whose target is built from the held destination against the catalog being
 * written.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.DestinationAction;
import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;

/**
 * Shows a destination of the document.
 */
public class PdfGoToAction extends PdfAction {
    private final PdfDestination destination;

    public PdfGoToAction(PdfDestination destination) {
        this.destination = destination;
    }

    @Override
    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        DestinationAction action = new DestinationAction();
        // This throws PdfException when the destination's page index falls outside the catalog's
        // page list.
        action.setD(destination.toMLDestination(catalog));
        return action;
    }
}

/*
 * Wraps a URI and writes it as a mid-level URI action holding the URI as text.
 */
package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.PdfCatalog;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.URIAction;

import java.net.URI;

/**
 * Opens a uniform resource identifier.
 */
public class PdfURIAction extends PdfAction {
    private final URI uri;

    public PdfURIAction(URI uri) {
        // A null URI is rejected here, so toMLPdfAction can convert without a check.
        if (uri == null) {
            throw new IllegalArgumentException("uri");
        }
        this.uri = uri;
    }

    @Override
    public com.ixleza.pdfdoc.midlevel.PdfAction toMLPdfAction(PdfCatalog catalog, PdfDocumentWriter writer) {
        URIAction action = new URIAction();
        // toASCIIString percent-encodes any non-ASCII characters, so the written entry stays
        // ASCII.
        action.setURI(uri.toASCIIString());
        return action;
    }
}

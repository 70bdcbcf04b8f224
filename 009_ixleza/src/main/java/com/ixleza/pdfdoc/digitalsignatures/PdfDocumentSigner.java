/*
 * Holds the document to sign; SignerAdapter reads it through getDocument to present the signer as
 * a document.
 */
package com.ixleza.pdfdoc.digitalsignatures;

import com.ixleza.pdfdoc.PdfDocument;

/**
 * Signs a document.
 */
public class PdfDocumentSigner {
    private final PdfDocument document;

    public PdfDocumentSigner(PdfDocument document) {
        this.document = document;
    }

    public final PdfDocument getDocument() {
        return document;
    }
}

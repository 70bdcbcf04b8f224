/*
 * Adapts a signer as a document adapter by wrapping the signer's document.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner;

class SignerAdapter extends PdfDocumentAdapter {
    SignerAdapter(PdfDocumentSigner signer) {
        super(signer.getDocument());
    }
}

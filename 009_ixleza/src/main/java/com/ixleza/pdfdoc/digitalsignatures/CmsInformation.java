/*
 * Bundles the inputs of a CMS signature: the key to sign with, the certificate list and the digest
 * method. It stores them as given, with no checks, and only hands them back through getters.
 */
package com.ixleza.pdfdoc.digitalsignatures;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * What a CMS signature is made with: the signer's key, its certificate chain (the signer's first) and the digest.
 */
public class CmsInformation {
    private final PrivateKey signerPrivateKey;
    private final List<X509Certificate> certificates;
    private final PdfContentDigestMethod contentDigestMethod;

    public CmsInformation(PrivateKey signerPrivateKey, List<X509Certificate> certificates,
            PdfContentDigestMethod contentDigestMethod) {
        this.signerPrivateKey = signerPrivateKey;
        // The list is kept by reference, so later changes the caller makes to it show through
        // getCertificates.
        this.certificates = certificates;
        this.contentDigestMethod = contentDigestMethod;
    }

    public final PrivateKey getSignerPrivateKey() {
        return signerPrivateKey;
    }

    public final List<X509Certificate> getCertificates() {
        return certificates;
    }

    public final PdfContentDigestMethod getContentDigestMethod() {
        return contentDigestMethod;
    }
}

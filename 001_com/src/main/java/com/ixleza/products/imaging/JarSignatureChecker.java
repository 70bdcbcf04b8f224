/*
 * Decides whether a class came from signed code by validating every signer's certificate path with
 * PKIX against the CA certificates of the running JRE. A missing code source, no signers, an
 * unreadable keystore, or any path that fails validation all yield false.
 */
package com.ixleza.products.imaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.PKIXParameters;

import com.ixleza.products.AtalaInternal;

/**
 * Tells whether a class was loaded from a jar whose signer's certificate chain is trusted.
 */
@AtalaInternal
public final class JarSignatureChecker {
    private JarSignatureChecker() {
    }

    public static boolean isAtalaSigned(Class<?> type) {
        CodeSource source = type.getProtectionDomain().getCodeSource();
        CodeSigner[] signers = source == null ? null : source.getCodeSigners();
        if (signers == null || signers.length == 0)
            return false;
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loads the JRE's cacerts file with no password, so its certificate entries serve as
            // the PKIX trust anchors.
            File file = new File(System.getProperty("java.home"), "lib/security/cacerts");
            InputStream in = new FileInputStream(file);
            try {
                trusted.load(in, null);
            } finally {
                in.close();
            }
            PKIXParameters parameters = new PKIXParameters(trusted);
            // Revocation checking is turned off, so no CRL or OCSP lookup is made.
            parameters.setRevocationEnabled(false);
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            // validate throws on the first signer that fails, which the catch below turns into
            // false.
            for (CodeSigner signer : signers)
                validator.validate(signer.getSignerCertPath(), parameters);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

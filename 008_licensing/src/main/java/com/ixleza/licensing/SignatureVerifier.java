package com.ixleza.licensing;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * Verifies the RSA signature of a licence over the given digest.
 */
class SignatureVerifier extends RSADigestSigner {
    /**
     * The digest must be the one the signature was made with.
     */
    SignatureVerifier(Digest digest) {
        super(digest);
    }
}

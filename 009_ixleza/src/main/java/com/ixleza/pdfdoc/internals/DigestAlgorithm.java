/*
 * Holds one MessageDigest. Only classes in this package can build it or read the digest, as
 * DigestUtils does.
 */
package com.ixleza.pdfdoc.internals;

import java.security.MessageDigest;

/**
 * A message digest by name.
 */
public class DigestAlgorithm {
    private final MessageDigest digest;

    DigestAlgorithm(MessageDigest digest) {
        this.digest = digest;
    }

    final MessageDigest getDigest() {
        return digest;
    }
}

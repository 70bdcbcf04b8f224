/*
 * Looks up a digest algorithm by its Java security name and digests a whole image input stream
 * with it.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.imageio.stream.ImageInputStream;

/**
 * Digests of streams.
 */
public final class DigestUtils {
    private DigestUtils() {
    }

    public static DigestAlgorithm getDigest(String hashName) {
        try {
            return new DigestAlgorithm(MessageDigest.getInstance(hashName));
        } catch (NoSuchAlgorithmException e) {
            // An unknown name becomes a PdfException that carries only the message of the lookup
            // failure.
            throw new PdfException(e.getMessage());
        }
    }

    /**
     * The digest of the stream from its start to its end.
     */
    public static byte[] digest(ImageInputStream stream, DigestAlgorithm algorithm) throws IOException {
        MessageDigest digest = algorithm.getDigest();
        // The MessageDigest belongs to the algorithm object and is reused, so it is reset and the
        // stream is rewound to its start. Calls on one algorithm must not overlap.
        digest.reset();
        stream.seek(0);
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at the end of the stream, or when it returns 0.
        for (int n; (n = stream.read(buffer)) > 0;) {
            digest.update(buffer, 0, n);
        }
        return digest.digest();
    }
}

/*
 * Encrypts and decrypts one object's data with RC4 under the objectKey that Cryptographer holds;
 * each call builds a new engine, so the key stream starts afresh.
 */
package com.ixleza.pdfdoc.midlevel;

public class RC4Cryptographer extends Cryptographer {
    public RC4Cryptographer(byte[] fileKey, int objectNumber, int generation) {
        super(fileKey, objectNumber, generation, false);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return new RC4Engine(objectKey).process(data);
    }

    /**
     * RC4 encrypts as it decrypts.
     */
    public byte[] encrypt(byte[] data) {
        return decrypt(data);
    }
}

/*
 * Runs RC4 over a whole byte array: process rebuilds the permutation from the stored key, then
 * XORs each input byte with the next key-stream byte, so encrypting and decrypting are the same
 * call.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * The RC4 stream cipher; each call of process starts the key stream afresh.
 */
public class RC4Engine {
    private byte[] key;

    public RC4Engine(byte[] key) {
        this(key, key.length);
    }

    public RC4Engine(byte[] key, int length) {
        setKey(key, length);
    }

    public final void setKey(byte[] key, int length) {
        // The key is copied and cut to at most length bytes, and a length past the array's end
        // keeps the whole array; an empty key makes process throw ArithmeticException on the
        // modulo.
        this.key = java.util.Arrays.copyOf(key, Math.min(length, key.length));
    }

    public byte[] process(byte[] input) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] output = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            output[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return output;
    }
}

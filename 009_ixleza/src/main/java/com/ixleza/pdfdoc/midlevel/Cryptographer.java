/*
 * Derives the per-object key that subclasses such as AESCryptographer use in decrypt, and offers
 * MD5 hashing of byte arrays or byte lists.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * Decrypts the strings and streams of one object with the key derived from the file key and the object's number
 * and generation.
 */
public abstract class Cryptographer {
    protected final byte[] objectKey;

    protected Cryptographer(byte[] fileKey, int objectNumber, int generation, boolean aes) {
        // Appends the low three bytes of the object number and the low two of the generation, low
        // byte first, plus four more bytes for AES; object 0x012345 adds 0x45, 0x23, 0x01.
        byte[] input = Arrays.copyOf(fileKey, fileKey.length + (aes ? 9 : 5));
        input[fileKey.length] = (byte) objectNumber;
        input[fileKey.length + 1] = (byte) (objectNumber >> 8);
        input[fileKey.length + 2] = (byte) (objectNumber >> 16);
        input[fileKey.length + 3] = (byte) generation;
        input[fileKey.length + 4] = (byte) (generation >> 8);
        if (aes) {
            System.arraycopy(new byte[] { 's', 'A', 'l', 'T' }, 0, input, fileKey.length + 5, 4);
        }
        // The key is the MD5 digest cut to the file key's length plus 5, at most 16 bytes: a
        // 5-byte file key gives 10 bytes, a 16-byte key gives 16.
        objectKey = Arrays.copyOf(md5Hash(input), Math.min(fileKey.length + 5, 16));
    }

    public abstract byte[] decrypt(byte[] data);

    public static byte[] md5Hash(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new PdfException("MD5 is missing");
        }
    }

    public static byte[] md5Hash(List<Byte> data) {
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        return md5Hash(bytes);
    }
}

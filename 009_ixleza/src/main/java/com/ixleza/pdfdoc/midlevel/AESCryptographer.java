/*
 * Decrypts one object's string or stream data with AES in CBC mode, using the object key that the
 * Cryptographer constructor derives with its AES variant, and taking the first 16 bytes of the
 * data as the initialization vector.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode; the data begin with the 16 bytes of the initialization vector.
 */
public class AESCryptographer extends Cryptographer {
    public AESCryptographer(byte[] fileKey, int objectNumber, int generation) {
        super(fileKey, objectNumber, generation, true);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        // Data too short to hold a vector yields an empty result rather than an error.
        if (data.length < 16) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(objectKey, "AES"), new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (GeneralSecurityException e) {
            // Padding and length errors reach here as GeneralSecurityException and leave as
            // PdfException.
            throw new PdfException("cannot decrypt: " + e.getMessage());
        }
    }
}

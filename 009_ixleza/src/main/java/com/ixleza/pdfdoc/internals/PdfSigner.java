/*
 * Signs a byte array with a private key through a JCA Signature whose algorithm name is built from
 * the digest method's hash name and the key's algorithm. The constructor fixes the key, digest
 * method and algorithm name once, and sign creates a new Signature on every call, so no signing
 * state carries over between calls. Each checked JCA exception is rethrown as a PdfException whose
 * text comes from the static message table.
 */
package com.ixleza.pdfdoc.internals;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.digitalsignatures.PdfContentDigestMethod;
import com.ixleza.products.AtalaInternal;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;

@AtalaInternal
public class PdfSigner
{
    private PrivateKey privateKey;
    private PdfContentDigestMethod digestMethod;
    private String algorithm;

    public PdfSigner(PrivateKey key, PdfContentDigestMethod method)
    {
        privateKey = key;
        digestMethod = method;
        // The algorithm is read from the key once; when it starts with a prefix from the table it
        // is replaced by another table entry, and sign uses only this stored name.
        this.algorithm = privateKey.getAlgorithm();
        if (this.algorithm.startsWith(messages[9]))
            this.algorithm = messages[8];
    }

    public byte[] sign(byte[] data)
    {
        // The name is formed as hash name, then a separator, then key algorithm.
        String sigAlgo = digestMethod.getHashName() + messages[0] + algorithm;
        try
        {
            Signature sig;
            // The provider is requested by name, so if it is absent a NoSuchProviderException is
            // raised and reported with the full algorithm name.
            sig = Signature.getInstance(sigAlgo, messages[1]);//$NON-NLS-1$
            // initSign must come before update and sign; a key the provider rejects fails here.
            sig.initSign(privateKey);
            sig.update(data);
            return sig.sign();
        }
        catch (SignatureException ex)
        {
            throw new PdfException(messages[7] + ex.getMessage());
        }
        catch (InvalidKeyException ex)
        {
            throw new PdfException(messages[2] + ex.getMessage());
        }
        catch (NoSuchProviderException ex)
        {
            throw new PdfException(messages[4] + sigAlgo + messages[6]);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new PdfException(messages[5] + sigAlgo + messages[3]);
        }
    }
    /**
     * The static block fills this table when the class is initialized, before any constructor can
     * read it.
     */
    private static final String[] messages = new String[10];
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        for (int i = 0; i < encoded.length; i++)
            messages[i] = decode(encoded[i]);
    }

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        // Each char is XORed with a key picked by its index mod 5; for example, index 7 gives 7
        // mod 5 = 2, so key 38 applies.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
            case 0:
                key = 77;
                break;
            case 1:
                key = 92;
                break;
            case 2:
                key = 38;
                break;
            case 3:
                key = 126;
                break;
            default:
                key = 6;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}

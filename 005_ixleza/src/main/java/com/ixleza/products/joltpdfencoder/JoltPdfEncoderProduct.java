/*
 * Wraps license and metadata access for one product around a single lazily created identity. Each
 * public entry point first gets that identity. Unless LicenseValidator reports the jar-signature
 * check as bypassed, it then confirms through JarSignatureChecker that a class is signed before
 * delegating to LicenseValidator or ProductMetadata. A failed signature makes isLicensed return
 * false, makes checkLicense and containsFlag throw IxlezaLicenseException, and makes the metadata
 * methods throw RuntimeException. The identity creation and both metadata methods are serialized
 * on one private lock.
 */
package com.ixleza.products.joltpdfencoder;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

public class JoltPdfEncoderProduct
{

    private JoltPdfEncoderProduct()
    {
    }

    public static Identity getIdentity()
    {
        // Holding the lock makes the null check and creation atomic, so concurrent first calls
        // still produce only one identity.
        synchronized(lock)
        {
            if(identity == null)
                identity = new JoltPdfEncoderIdentity();
            return identity;
        }
    }

    public static boolean isLicensed()
    {
        Identity identity1;
        int i;
        identity1 = getIdentity();
        i = LicenseValidator.byPassJarSignCheck() ? 1 : 0;
        if(i == 0)
            try
            {
                // The signature checked is that of LicenseValidator, not of this class, so the
                // check covers the validator that makes the decision.
                if(!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                    return false;
            }
            catch(IxlezaLicenseException atalasoftlicenseexception)
            {
                throw atalasoftlicenseexception;
            }
        // Reached only when the signature check passed or was bypassed.
        return LicenseValidator.isLicensed(identity1);
    }

    public static void checkLicense()
    {
        Identity identity1;
        int i;
        identity1 = getIdentity();
        i = LicenseValidator.byPassJarSignCheck() ? 1 : 0;
        if(i == 0)
            try
            {
                // An unsigned validator throws here instead of returning false as isLicensed does,
                // using the fourth decoded message.
                if(!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                    throw new IxlezaLicenseException(strings[3]);
            }
            catch(IxlezaLicenseException atalasoftlicenseexception)
            {
                throw atalasoftlicenseexception;
            }
        LicenseValidator.throwIfNotLicensed(identity1);
    }

    public static boolean containsFlag(String flag)
    {
        Identity identity1;
        int i;
        identity1 = getIdentity();
        i = LicenseValidator.byPassJarSignCheck() ? 1 : 0;
        if(i == 0)
            try
            {
                // Same gate as checkLicense but with the first decoded message.
                if(!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                    throw new IxlezaLicenseException(strings[0]);
            }
            catch(IxlezaLicenseException atalasoftlicenseexception)
            {
                throw atalasoftlicenseexception;
            }
        return LicenseValidator.containsFlag(identity1, flag);
    }

    @AtalaInternal
    public static void setMetadata(ProductToken pt, String s, String s1)
    {
        // getIdentity locks the same object again while this lock is held; Java monitors are
        // reentrant, so this does not deadlock.
        synchronized(lock)
        {
            Identity identity = getIdentity();
            int i = LicenseValidator.byPassJarSignCheck() ? 1 : 0;
            if(i == 0)
                if(!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
                    throw new RuntimeException(strings[2]);
            // The identity is passed along so the stored data is tied to this product.
            ProductMetadata.setData(pt, identity, s, s1);
        }
    }

    @AtalaInternal
    public static String getMetadata(ProductToken pt, String s)
    {
        synchronized(lock)
        {
            Identity identity = getIdentity();
            int i = LicenseValidator.byPassJarSignCheck() ? 1 : 0;
            if(i == 0)
                if(!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
                    throw new RuntimeException(strings[1]);
            // Runs under the lock, so a read never interleaves with a concurrent setMetadata.
            return ProductMetadata.getData(pt, identity, s);
        }
    }

    // Undoes the repeating five-value XOR applied to the string constants.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            // Keys repeat as 124, 113, 90, 32, 84, so for example index 6 uses 113 because 6 % 5
            // is 1.
            int key;
            switch(i % 5)
            {
            case 0:
                key = 124;
                break;
            case 1:
                key = 113;
                break;
            case 2:
                key = 90;
                break;
            case 3:
                key = 32;
                break;
            default:
                key = 84;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Stays null until the first getIdentity call, and is read and written only while lock is
     * held.
     */
    private static JoltPdfEncoderIdentity identity = null;
    private static final Object lock = new Object();
    /**
     * Decoded once at class initialization. Entries 0 and 3 are the license-failure messages, and
     * entries 1 and 2 are the metadata-failure messages.
     */
    private static final String strings[] = {
        decode("\u0343\u0344\u0342\u0345\u0342\u033B\u033E\u033D\u033B\u035A\u0346\u0351\u033A\u0346\u0306\u033E\u0333\u0343\u034B\u034D\u0330\u0344\u0347\u033E\u032F\u032C\u0310\u030F\u033D\u0340\u0325\u0307\u0349"), decode("\u0332\u0305\u0334\u032F\u0330\u0330\u0330\u0332\u0335\u034B\u0352\u0356\u034B\u0324\u034C^\u0342\u033A\u0321X\u033C\u0320\u0320\u0339"), decode("0\u0355\u032E\u0340\u032BJ\u0361T\u0351\u0324\u0332\u033C\u0322\u0343\u0321\u0313\u0336\u0327U\u0305Q\u031A\u0317\u0342\u031EV\u0358&\u033A\u0339f\u031Bv\f\u032A\u033A"), decode("6\u033E\u031A\u0314%\u0354A\u033C\u035D!2\u0336\u0320\u0336\u0354\u0330\u0313H\u0317\u0316\u0332\u0335 H\u0324j\u0328\u0315\u0349\u0326k#;\u0307")
    };
}

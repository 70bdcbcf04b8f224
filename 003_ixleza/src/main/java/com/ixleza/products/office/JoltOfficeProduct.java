/*
 * Exposes static licensing and metadata entry points for one product, all using a single lazily
 * created JoltOfficeIdentity kept in a static field. Unless LicenseValidator allows a bypass, each
 * entry point first checks a library class with JarSignatureChecker.isAtalaSigned, then passes the
 * identity to LicenseValidator or ProductMetadata. getIdentity and the two metadata methods
 * synchronize on one lock object, and the license methods reach that lock only through
 * getIdentity.
 */
package com.ixleza.products.office;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

public class JoltOfficeProduct
{
    @AtalaInternal 
    public static void setMetadata(ProductToken key, String name, String data) 
    {
        // Holding the lock across the signature check and the ProductMetadata call keeps a write
        // atomic with respect to the other metadata calls in this class; getIdentity re-enters the
        // same monitor, which Java allows.
        synchronized(lock) {
            Identity identity = getIdentity();
                {
                    try 
                    {
                        // A failed check raises a plain RuntimeException, and the catch passes an
                        // IxlezaLicenseException from the checks to the caller unchanged.
                        if(!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
                            throw new RuntimeException(strings[1]);
                    } catch (IxlezaLicenseException ex) {
                        throw ex;
                    }
                    ProductMetadata.setData(key, identity, name, data);
                    return;
                }
        }
    }

    @AtalaInternal 
    public static String getMetadata(ProductToken key, String name) 
    {
        synchronized(lock) {
            Identity identity = getIdentity();
            {
                {
                    try 
                    {
                        if(!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
                            throw new RuntimeException(strings[0]);
                    } catch (IxlezaLicenseException ex) {
                        throw ex ;
                    }
                    return  ProductMetadata.getData(key, identity, name);
                }
            }
        }
    }

    private JoltOfficeProduct()
    {
    }

    public static Identity getIdentity() 
    {
        synchronized(lock) {
            // Creates the identity on the first call and returns that same instance afterwards;
            // the lock stops two threads from each building one.
            return cachedIdentity == null ? cachedIdentity = new JoltOfficeIdentity() : cachedIdentity;
        }
    }

    public static void checkLicense()
    {
        Identity identity = getIdentity();
            {
                {
                    try 
                    {
                        // Unlike the metadata methods, this check targets LicenseValidator and
                        // fails with IxlezaLicenseException; if it passes, throwIfNotLicensed
                        // decides the outcome.
                        if(!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                            throw new IxlezaLicenseException(strings[2]);
                    } catch (IxlezaLicenseException e) {
                        throw e;
                    }
                    LicenseValidator.throwIfNotLicensed(identity);
                    return;
                }
            }
    }

    public static boolean containsFlag(String flag)
    {
        Identity identity = getIdentity();
                {
                    try 
                    {
                        if(!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                            throw new IxlezaLicenseException(strings[3]);
                    } catch(IxlezaLicenseException e) {
                        throw e;
                    }
                    return LicenseValidator.containsFlag(identity, flag);
                }
    }

    public static boolean isLicensed()
    {
        Identity identity = getIdentity();
                {
                    try 
                    {
                        // Here a failed signature check makes the query report false instead of
                        // throwing.
                        if(!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                            return false;
                    } catch(IxlezaLicenseException e) {
                        throw e;
                    }
                    return LicenseValidator.isLicensed(identity);
                }
    }

    private static JoltOfficeIdentity cachedIdentity;
    /**
     * Assigned in the static initializer, so it exists before any static method of this class can
     * run.
     */
    private static Object lock;

    private static final String[]  strings;

    static 
    {
        strings = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
        lock = new Object();
    }

    // Reverses the XOR obfuscation applied to the string constants
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        // The same cycling XOR as in JoltOfficeIdentity but with its own key; intern makes equal
        // results share one String instance.
        int[] key = { 26, 37, 41, 118, 107 };
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }
}

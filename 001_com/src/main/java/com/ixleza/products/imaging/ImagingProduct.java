package com.ixleza.products.imaging;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;

public final class ImagingProduct {
    
    private static ImagingIdentity identity = null;
    
    private static final String[] strings;

    private static Object lock;
    
    static {
        String[] tempStrings = new String[3];
        tempStrings[0] = "";
        tempStrings[1] = "";
        tempStrings[2] = "";
        strings = tempStrings;
        lock = new Object();
    }

    private ImagingProduct() {
    }

    /**
     * Get the product identity description.
     * 
     * @return the product identity description
     */
    public static Identity getIdentity() {
        synchronized(lock) {
            if (identity == null)
                identity = new ImagingIdentity();
            return identity;
        }
    }

    
    /**
     * Checks if the product is licensed, throws an exception if not
     * 
     * @exception IxlezaLicenseException if the product is not licensed
     * 
     * @see LicenseValidator#throwIfNotLicensed
     */
    public static void checkLicense() {
        Identity id = getIdentity();
        try {
            if (!LicenseValidator.byPassJarSignCheck()) {
                if (!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                    throw new IxlezaLicenseException(strings[2]);
            }
            LicenseValidator.throwIfNotLicensed(id);
        }
        catch (IxlezaLicenseException e) {
            throw e;
        }
    }


    /**
     * Determines if the product is licensed, returns a boolean
     * 
     * @return a boolean value determining if the product is licensed
     */
    public static boolean isLicensed() {
        Identity id = getIdentity();
        try {
            if (!LicenseValidator.byPassJarSignCheck()) {
                if (!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
                    return false;
            }
            return LicenseValidator.isLicensed(id);
        }
        catch (IxlezaLicenseException e) {
            throw e;
        }
    }
    
    /**
     * Set product metadata - (internal only)
     * 
     * @param token product token for the data to store
     * @param key string identifying the value to store
     * @param value value to store
     */
    @AtalaInternal
    public static void setMetadata(ProductToken token, String key,
        String value) {
        synchronized(lock) {
            Identity id = getIdentity();
            try {
                if (!LicenseValidator.byPassJarSignCheck()) {
                    if (!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
                        throw new RuntimeException(strings[1]);
                }
                ProductMetadata.setData(token, id, key, value);
            } catch (IxlezaLicenseException e) {
                throw e;
            }
        }
    }

    /**
     * Get product metadata - (internal only)
     * 
     * @param token product token used to store the data
     * @param key string identifying the value to retrieve
     */
    @AtalaInternal
    public static String getMetadata(ProductToken token, String key) {
        String res = null;
        synchronized(lock){
            Identity id = getIdentity();
            try {
                if (!LicenseValidator.byPassJarSignCheck()) {
                    if (!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
                        throw new RuntimeException(strings[0]);
                }
                res = ProductMetadata.getData(token, id, key);
            } catch (IxlezaLicenseException e) {
                throw e;
            }
        }
        return res;
    }
}

package com.ixleza.products.webcapture;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

public final class WebCaptureProduct {
    
    private static WebCaptureIdentity identity; // null by default
    private static Object lock;

    private static final String[] strings;

    static {
        String[] tempStrings = new String[4];
        tempStrings[0] = "";
        tempStrings[1] = "";
        tempStrings[2] = "";
        tempStrings[3] = "";
        strings = tempStrings;
        lock = new Object();
    }

    private WebCaptureProduct() {
        
    }
    
    /**
     * Get the product identity description.
     * 
     * @return the product identity description
     */
    public static Identity getIdentity() {
        synchronized(lock) {
            if (identity == null)
                identity = new WebCaptureIdentity();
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
     * Determines if the product license contains the VRS flag
     * 
     * @return true if the license for this product carries the VRS flag
     */
    public static boolean isVrsLicensed() {
        Identity id = getIdentity();
        return LicenseValidator.containsFlag(id, strings[1]);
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
                        throw new RuntimeException(strings[3]);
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
        return(res);
    }
}

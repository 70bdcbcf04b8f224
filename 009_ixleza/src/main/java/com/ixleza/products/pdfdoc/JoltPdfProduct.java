package com.ixleza.products.pdfdoc;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

/**
 * Class containing product-related information for licensing.
 *
 */
public final class JoltPdfProduct {
	private static Object lock;
    private static JoltPdfIdentity cachedIdentity;

    private JoltPdfProduct() {
    }

    /**
     * Get an Identity object describing JoltPdf
     * @return the Identity
     */
    public static Identity getIdentity() {
        synchronized(lock){
            if (cachedIdentity == null)
            {
                cachedIdentity = new JoltPdfIdentity();
            }
            return cachedIdentity;
        }
    }
    /**
     * Check that JoltPdf is properly licensed.
     */
    public static void checkLicense() {
        Identity ident = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(strings[1]);
        LicenseValidator.throwIfNotLicensed(ident);
    }
    /**
     * Check if a flag is present in a JoltPdf license.  
     * @param flag the flag to look for
     * @return true if this flag is present
     */
    public static boolean containsFlag(String flag) {
        Identity ident = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
            throw new IxlezaLicenseException(strings[3]);
        return LicenseValidator.containsFlag(ident, flag);
    }
    /**
     * Check if this product is licensed
     * @return true if this product is licensed
     */
    public static boolean isLicensed() {
        Identity ident = getIdentity();
        if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
            return false;
        return LicenseValidator.isLicensed(ident);
    }

    /**
	 * Set a metadata value on a object associated with this product.
	 * 
	 * @param pt
	 *            token of the component associated with this product
	 * @param key
	 *            name/key of metadata to be set
	 * @param value
	 *            value of metadata to be set
	 */
    @AtalaInternal
    public static void setMetadata(ProductToken pt, String key, String value)
	{
		synchronized(lock)
		{
			com.ixleza.products.Identity ident = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
				throw new RuntimeException(strings[2]);
			ProductMetadata.setData(pt, ident, key, value);
		}
	}
	/**
	 * Get a metadata value from a object associated with this product.
	 * 
	 * @param pt
	 *            token of the component associated with this product
	 * @param key
	 *            name/key of metadata to get
	 * @return value of metadata
	 */
    @AtalaInternal
    public static String getMetadata(ProductToken pt, String key)
	{
		synchronized(lock)
		{
			com.ixleza.products.Identity ident = getIdentity();
			if (!LicenseValidator.byPassJarSignCheck() && !JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
				throw new RuntimeException(strings[0]);
			return ProductMetadata.getData(pt, ident, key);

		}
	}
    private static final String[] strings;

	static {
		String[] array = new String[4];
		array[0] = decode("");
		array[1] = decode("");
		array[2] = decode("");
		array[3] = decode("");
		strings = array;
		lock = new Object();
	}

	// Undoes the XOR string obfuscation with a repeating five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 99;
					break;
				case 2:
					key = 30;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 126;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}
}

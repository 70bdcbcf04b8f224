/*
 * Static licensing gateway for the barcoding product. Each public method first gets the shared,
 * lazily created identity. Unless LicenseValidator.byPassJarSignCheck() returns true, it then has
 * JarSignatureChecker verify the signature of LicenseValidator or ProductMetadata, and only after
 * that delegates to them. checkLicense and containsFlag throw IxlezaLicenseException when that
 * check fails, while isLicensed returns false instead. The metadata accessors hold the shared lock
 * for the whole call.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

/**
 * See {@link Identity}
 */

public final class BarcodingProduct {
  /**
   * The constructor is private and every member is static, so callers use the class only through
   * its static methods.
   */
  private BarcodingProduct()
  {
  }
  // Not public; use getIdentity() instead
  private static BarcodingIdentity identity = null;
  // Error messages, XOR-encoded with a repeating key
  private static final String[] MESSAGES = {
    decode("", 71, 90, 103, 85, 12),
    decode("", 71, 90, 103, 85, 12),
    decode("", 71, 90, 103, 85, 12),
    decode("", 71, 90, 103, 85, 12)
  };
  // Lock guarding the product's state; use it in synchronized blocks when
  // checking or otherwise accessing the product's state.
  private final static Object lock = new Object();

  private static String decode(String encoded, int... key)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      chars[i] = (char) (chars[i] ^ key[i % key.length]);
    }
    return new String(chars).intern();
  }
  
  public static Identity getIdentity()
  {
    synchronized(lock)
    {
      // Creation and return both happen under the lock, so concurrent first calls receive the same
      // instance.
      if(identity == null)
      {
        identity = new BarcodingIdentity();
      }
      return identity;
    }
  }
  public static void checkLicense()
  {
    Identity id = getIdentity();
    try
    {
      // LicenseValidator's signature is checked only when the bypass flag is off; otherwise
      // control goes straight to throwIfNotLicensed.
      if(!LicenseValidator.byPassJarSignCheck())
      {
        if(!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
        {
          throw new IxlezaLicenseException(MESSAGES[1]);
        }
      }
      // Throws when the identity is not licensed; the catch below rethrows the same exception
      // unchanged.
      LicenseValidator.throwIfNotLicensed(id);
    }
    catch(IxlezaLicenseException e)
    {
      throw e;
    }
  }
  public static boolean containsFlag(String flagName)
  {
    Identity id = getIdentity();
    try
    {
      if(!LicenseValidator.byPassJarSignCheck())
      {
        if(!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
        {
          throw new IxlezaLicenseException(MESSAGES[0]);
        }
      }
      return LicenseValidator.containsFlag(id, flagName);
    }
    catch(IxlezaLicenseException e)
    {
      throw e;
    }
  }
  public static boolean isLicensed()
  {
    Identity id = getIdentity();
    try
    {
      if(!LicenseValidator.byPassJarSignCheck())
      {
        if(!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
        {
          // Unlike checkLicense, a failed signature check here reports false rather than throwing.
          return false;
        }
      }
      return LicenseValidator.isLicensed(id);
    }
    catch(IxlezaLicenseException e)
    {
      throw e;
    }
  }
  @AtalaInternal
  public static void setMetadata(ProductToken token, String dataName,
      String dataValue)
  {
    // The lock is held across the check and the write, so metadata updates do not interleave with
    // other locked calls; getIdentity re-enters the same monitor, which Java allows.
    synchronized(lock)
    {
      Identity id = getIdentity();
      try
      {
        if(!LicenseValidator.byPassJarSignCheck())
        {
          if(!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
          {
            // This checks ProductMetadata's signature rather than LicenseValidator's, and throws a
            // plain RuntimeException instead of IxlezaLicenseException.
            throw new RuntimeException(MESSAGES[3]);
          }
        }
        ProductMetadata.setData(token, id, dataName, dataValue);
      }
      catch(IxlezaLicenseException e)
      {
        throw e;
      }
    }
  }
  @AtalaInternal
  public static String getMetadata(ProductToken token, String dataName)
  {
    synchronized(lock)
    {
      Identity id = getIdentity();
      try
      {
        if(!LicenseValidator.byPassJarSignCheck())
        {
          if(!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
          {
            throw new RuntimeException(MESSAGES[2]);
          }
        }
        return ProductMetadata.getData(token, id, dataName);
      }
      catch(IxlezaLicenseException e)
      {
        throw e;
      }
    }
  }
}

/*
 * Gives static access to one lazily created JoltTesseractIdentity, and passes license checks, flag
 * queries and metadata reads and writes to LicenseValidator and ProductMetadata. Each public
 * method first gets the identity. Unless LicenseValidator.byPassJarSignCheck returns true, it then
 * asks JarSignatureChecker.isAtalaSigned about the validator or metadata class, and it throws when
 * that check fails (isLicensed returns false instead). The shared lock guards creation of the
 * identity and serializes metadata access. The static initializer sets up the message table and
 * the lock before any method can run.
 */
package com.ixleza.products.ocr;

import com.ixleza.licensing.IxlezaLicenseException;
import com.ixleza.licensing.LicenseValidator;
import com.ixleza.products.AtalaInternal;
import com.ixleza.products.Identity;
import com.ixleza.products.ProductMetadata;
import com.ixleza.products.ProductToken;
import com.ixleza.products.imaging.JarSignatureChecker;

/*===========================================================================*\
  JoltTesseractProduct - Singleton providing identity, licensing and metadata
  access for the Jolt Tesseract product.
\*===========================================================================*/

public final class JoltTesseractProduct
{
  /**
   * The private constructor blocks instantiation, since every member is static.
   */
  private JoltTesseractProduct()
  {
  }

  public static Identity getIdentity()
  {
    // The lock is created in the static initializer, so it is never null here. The null check and
    // the assignment both run under it, so concurrent first calls create only one identity.
    synchronized (lock)
    {
      if (identity == null) identity = new JoltTesseractIdentity();
      return identity;
    }
  }

  public static void checkLicense()
  {
    Identity identity = getIdentity();
    // The signature check is skipped completely when the bypass returns true. Otherwise an
    // unsigned LicenseValidator throws with the message in slot 3.
    if (!LicenseValidator.byPassJarSignCheck())
      if (!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
        throw new IxlezaLicenseException(strings[3]);
    LicenseValidator.throwIfNotLicensed(identity);
  }

  public static boolean containsFlag(String flag)
  {
    Identity identity = getIdentity();
    if (!LicenseValidator.byPassJarSignCheck())
      if (!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
        throw new IxlezaLicenseException(strings[1]);
    return LicenseValidator.containsFlag(identity, flag);
  }

  public static boolean isLicensed()
  {
    Identity identity = getIdentity();
    // Unlike the other entry points, a failed signature check here returns false instead of
    // throwing.
    if (!LicenseValidator.byPassJarSignCheck())
      if (!JarSignatureChecker.isAtalaSigned(LicenseValidator.class))
        return false;
    return LicenseValidator.isLicensed(identity);
  }

  private static Object lock;
  private static JoltTesseractIdentity identity;
  private static final String[] strings;

  static
  {
    String[] what = new String[4];
    int index = 0;
    String str = "";
    // There are four passes: key -1, 0, 1 and 2 store slots 0, 1, 2 and 3 in that order, and key 2
    // leaves the loop. The XOR key repeats every five positions, as in the identity class, but
    // with different values.
    int key = -1;
    decoding:
    while (true)
    {
        int key_final = key;
        char[] data = str.toCharArray();
        // Each character is XORed with a five-value key picked by its position
        int index_0 = 0;
        while (index_0 < data.length)
        {
            data[index_0] = (char)(data[index_0] ^ ((index_0 % 5 == 0) ? 99 : ((index_0 % 5 == 1) ? 101 : ((index_0 % 5 == 2) ? 49 : ((index_0 % 5 == 3) ? 50 : 101)))));
            index_0++;
        }
        str = (new String(data)).intern();
        switch (key_final)
        {
        case 0:
            what[index] = str;
            index = 2;
            str = "";
            key = 1;
            break;
        case 1:
            what[index] = str;
            index = 3;
            str = "";
            key = 2;
            break;
        case 2:
            what[index] = str;
            break decoding;
        default:
            what[index] = str;
            index = 1;
            str = "";
            key = 0;
            break;
        }
    }
    strings = what;
    // The lock is assigned here, after the table. Both are set before class initialization
    // completes, so no method can see either one unset.
    lock = new Object();
  }

  @AtalaInternal
  public static void setMetadata(ProductToken token, String name, String value)
  {
    // getIdentity takes the same monitor again. Java monitors are reentrant, so this nesting does
    // not deadlock.
    synchronized (lock)
    {
      Identity identity = getIdentity();
      if (!LicenseValidator.byPassJarSignCheck())
        if (!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
          throw new RuntimeException(strings[2]);
      ProductMetadata.setData(token, identity, name, value);
    }
  }

  @AtalaInternal
  public static String getMetadata(ProductToken token, String name)
  {
    synchronized (lock)
    {
      Identity identity = getIdentity();
      if (!LicenseValidator.byPassJarSignCheck())
        if (!JarSignatureChecker.isAtalaSigned(ProductMetadata.class))
          throw new RuntimeException(strings[0]);
      return ProductMetadata.getData(token, identity, name);
    }
  }
}

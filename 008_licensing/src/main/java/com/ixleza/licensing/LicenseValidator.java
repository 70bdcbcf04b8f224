/*
 * Every public check goes through findLicense. It loads the product's .lic file from the classpath
 * root or else from the working directory, checks its signature, and then matches name, version
 * and expiry against the identity. A null result means unlicensed. Every failure along the way,
 * including I/O and parse errors, also gives null rather than an exception.
 */
package com.ixleza.licensing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;

import com.ixleza.products.Identity;

/**
 * Finds the licence of a product, verifies its signature and matches it to the product.
 */
public final class LicenseValidator {
    private static final String LICENSE_EXTENSION = ".lic";

    private LicenseValidator() {
    }

    /**
     * Whether the check of the jar signature is skipped; it never is.
     */
    public static boolean byPassJarSignCheck() {
        return false;
    }

    public static void throwIfNotLicensed(Identity identity) {
        if (findLicense(identity) == null)
            throw new IxlezaLicenseException(identity.getName());
    }

    public static boolean isLicensed(Identity identity) {
        return findLicense(identity) != null;
    }

    public static boolean containsFlag(Identity identity, String flag) {
        LicenseData data = findLicense(identity);
        // The flag is upper-cased before the lookup, and a null flag counts as absent.
        return data != null && flag != null && data.Flag.containsKey(flag.toUpperCase());
    }

    private static LicenseData findLicense(Identity identity) {
        String name = identity.getName() + LICENSE_EXTENSION;
        try {
            // The classpath copy wins; the file in user.dir is tried only when no resource of that
            // name exists.
            InputStream in = LicenseValidator.class.getResourceAsStream("/" + name);
            if (in == null) {
                File file = new File(System.getProperty("user.dir"), name);
                if (!file.isFile())
                    return null;
                in = new FileInputStream(file);
            }
            String xml;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                xml = out.toString("UTF-8");
            } finally {
                in.close();
            }
            LicenseParser parser = new LicenseParser();
            // The signature is checked on the raw text before that text is parsed into fields.
            if (!parser.verifyLicense(xml))
                return null;
            LicenseData data = parser.deserializeLicense(xml);
            return matches(data, identity) ? data : null;
        } catch (Exception e) {
            return null;
        }
    }

    static boolean matches(LicenseData data, Identity identity) {
        if (data.Name == null || !data.Name.equals(identity.getName()))
            return false;
        if (data.Version == null || !data.Version.equals(identity.getVersion()))
            return false;
        // A licence with no expiry date never expires; otherwise its date must come after the
        // current time.
        return data.ExpirationDate == null || data.ExpirationDate.after(Calendar.getInstance());
    }
}

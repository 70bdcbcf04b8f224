package com.ixleza.pdfdoc.digitalsignatures;

/**
 * The digest a signature is computed with.
 */
public enum PdfContentDigestMethod {
    /**
     * Each constant pairs the provider's digest name with its object identifier; changing one
     * without the other makes them disagree.
     */
    SHA1("SHA1", "1.3.14.3.2.26"), SHA256("SHA256", "2.16.840.1.101.3.4.2.1"),
    SHA384("SHA384", "2.16.840.1.101.3.4.2.2"), SHA512("SHA512", "2.16.840.1.101.3.4.2.3");

    private final String hashName;
    private final String oid;

    PdfContentDigestMethod(String hashName, String oid) {
        this.hashName = hashName;
        this.oid = oid;
    }

    /**
     * The digest's name as the Java security providers know it.
     */
    public final String getHashName() {
        return hashName;
    }

    /**
     * The digest's object identifier.
     */
    public final String getOid() {
        return oid;
    }
}

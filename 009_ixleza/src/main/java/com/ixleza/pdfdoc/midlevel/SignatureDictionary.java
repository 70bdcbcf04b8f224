/*
 * Keeps each entry of a signature dictionary in a field behind a getter and setter; the
 * PdfProperty annotation on each getter carries its flags, and Reference's also carries version
 * 1.5. Type always returns the signature dictionary type and has no field or setter.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.KidsList;

import org.joda.time.DateTime;

/**
 * A signature dictionary: a detached PKCS#7 signature in Contents over the bytes that ByteRange gives.
 */
public class SignatureDictionary extends FieldParent {
    /**
     * Filter and SubFilter start with these defaults, so a new dictionary names a handler and a
     * detached PKCS#7 format without any setter being called.
     */
    private String filter = "Adobe.PPKLite";
    private String subFilter = "adbe.pkcs7.detached";
    /**
     * Contents and ByteRange start null; the arrays are stored and returned as given, not copied,
     * so a caller changing one changes the dictionary.
     */
    private byte[] contents;
    /**
     * In PDF, ByteRange is pairs of offset and length, normally two pairs covering the file on
     * each side of Contents.
     */
    private long[] byteRange;
    private KidsList<SignatureReferenceDictionary> reference;
    private DateTime m;
    private String name;
    private String location;
    private String reason;

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        return PdfDictionaryType.SIG;
    }

    @PdfProperty(flags = 8)
    public final String getFilter() {
        return filter;
    }

    public final void setFilter(String value) {
        filter = value;
    }

    @PdfProperty(flags = 12)
    public final String getSubFilter() {
        return subFilter;
    }

    public final void setSubFilter(String value) {
        subFilter = value;
    }

    @PdfProperty(flags = 2)
    public final byte[] getContents() {
        return contents;
    }

    public final void setContents(byte[] value) {
        contents = value;
    }

    @PdfProperty(flags = 2)
    public final long[] getByteRange() {
        return byteRange;
    }

    public final void setByteRange(long[] value) {
        byteRange = value;
    }

    @PdfProperty(flags = 4, version = 1.5)
    public final KidsList<SignatureReferenceDictionary> getReference() {
        return reference;
    }

    public final void setReference(KidsList<SignatureReferenceDictionary> value) {
        reference = value;
    }

    @PdfProperty(flags = 4)
    public final DateTime getM() {
        return m;
    }

    public final void setM(DateTime value) {
        m = value;
    }

    @PdfProperty(flags = 4)
    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        name = value;
    }

    @PdfProperty(flags = 4)
    public final String getLocation() {
        return location;
    }

    public final void setLocation(String value) {
        location = value;
    }

    @PdfProperty(flags = 4)
    public final String getReason() {
        return reason;
    }

    public final void setReason(String value) {
        reason = value;
    }
}

package com.ixleza.pdfdoc.midlevel;

import java.util.EnumSet;

/**
 * The encryption dictionary of the standard security handler, with the file key once it is known.
 */
public class EncryptionDictionary extends FieldParent {
    private String filter;
    private int v;
    private int r;
    private int length = 40;
    private byte[] o;
    private byte[] u;
    private EnumSet<Permission> p = EnumSet.noneOf(Permission.class);
    private FieldParent cf;
    private boolean encryptMetadata = true;
    private byte[] key;

    @PdfProperty(flags = 8)
    public final String getFilter() {
        return filter;
    }

    public final void setFilter(String value) {
        filter = value;
    }

    @PdfProperty
    public final int getV() {
        return v;
    }

    public final void setV(int value) {
        v = value;
    }

    @PdfProperty
    public final int getR() {
        return r;
    }

    public final void setR(int value) {
        r = value;
    }

    /**
     * The key length in bits.
     */
    @PdfProperty
    public final int getLength() {
        return length;
    }

    public final void setLength(int value) {
        length = value;
    }

    @PdfProperty
    public final byte[] getO() {
        return o;
    }

    public final void setO(byte[] value) {
        o = value;
    }

    @PdfProperty
    public final byte[] getU() {
        return u;
    }

    public final void setU(byte[] value) {
        u = value;
    }

    @PdfProperty
    public final EnumSet<Permission> getP() {
        return p;
    }

    public final void setP(EnumSet<Permission> value) {
        p = value;
    }

    @PdfProperty(flags = 4)
    public final FieldParent getCF() {
        return cf;
    }

    public final void setCF(FieldParent value) {
        cf = value;
    }

    @PdfProperty(flags = 4)
    public final boolean getEncryptMetadata() {
        return encryptMetadata;
    }

    public final void setEncryptMetadata(boolean value) {
        encryptMetadata = value;
    }

    /**
     * The file encryption key; it is computed, not read.
     */
    public final byte[] getKey() {
        return key;
    }

    public final void setKey(byte[] value) {
        key = value;
    }
}

/*
 * Holds a literal string as raw bytes, filled from a String one char per byte or set directly as
 * an array.
 */
package com.ixleza.pdfdoc.midlevel;

/**
 * A literal string; each character holds one byte of the string.
 */
public class PdfLiteralString extends PdfObject {
    private byte[] data;

    public PdfLiteralString(String text) {
        data = new byte[text.length()];
        for (int i = 0; i < data.length; i++) {
            // The cast keeps only the low eight bits of each char, so U+00E9 becomes 0xE9, and a
            // char above 255 loses its high bits.
            data[i] = (byte) text.charAt(i);
        }
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] value) {
        data = value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.STRING;
    }

    @Override
    public String toString() {
        return HexUtil.toText(data);
    }
}

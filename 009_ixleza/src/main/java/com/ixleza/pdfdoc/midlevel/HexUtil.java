package com.ixleza.pdfdoc.midlevel;

import java.nio.charset.StandardCharsets;

/**
 * A hexadecimal string, and the hexadecimal helpers.
 */
public class HexUtil extends PdfObject {
    private byte[] data;

    /**
     * @param hex the digits between the angle brackets; white space is skipped and a last odd digit is
     *            followed by 0
     */
    public HexUtil(String hex) {
        // Only hexadecimal digits are kept, so hexToByte never gives null below.
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < hex.length(); i++) {
            if (Character.digit(hex.charAt(i), 16) >= 0) {
                digits.append(hex.charAt(i));
            }
        }
        // An odd count takes a trailing 0, so "A1B" gives the bytes A1 and B0.
        if ((digits.length() & 1) != 0) {
            digits.append('0');
        }
        data = new byte[digits.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = hexToByte(digits.charAt(2 * i), digits.charAt(2 * i + 1));
        }
    }

    public HexUtil(byte[] data) {
        this.data = data;
    }

    /**
     * The byte two hexadecimal digits give, or null when either is not a hexadecimal digit.
     */
    public static Byte hexToByte(char high, char low) {
        int h = Character.digit(high, 16);
        int l = Character.digit(low, 16);
        if (h < 0 || l < 0) {
            return null;
        }
        // The high digit fills the upper four bits, so '4' and '1' give 0x41.
        return (byte) (h << 4 | l);
    }

    /**
     * Decodes a text string: UTF-16BE after its byte order mark, otherwise one character per byte.
     */
    public static String toText(byte[] data) {
        // FE FF marks UTF-16BE, and the mark itself is not part of the text.
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFE && (data[1] & 0xFF) == 0xFF) {
            return new String(data, 2, data.length - 2, StandardCharsets.UTF_16BE);
        }
        return new String(data, StandardCharsets.ISO_8859_1);
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] value) {
        data = value;
    }

    @Override
    public PdfObjectType getType() {
        return PdfObjectType.BINARY_DATA;
    }

    @Override
    public String toString() {
        return toText(data);
    }
}

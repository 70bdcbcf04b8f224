package org.jpedal.utils;

import java.nio.charset.StandardCharsets;

import org.apache.pdfbox.cos.COSString;

/**
 * turns the bytes of a PDF string into text
 */
public class TextDecoder {

    /** a text string (UTF-16 with its byte order mark, else PDFDocEncoding), or with asBytes each byte one character */
    public static String decode(final byte[] raw, final boolean asBytes) {
        // With asBytes, each byte maps to the character with the same code, from 0 to 255.
        return asBytes ? new String(raw, StandardCharsets.ISO_8859_1) : new COSString(raw).getString();
    }
}

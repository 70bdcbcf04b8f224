/*
 * SAX callback that reports whether any processing instruction with one fixed target carries data
 * containing a caller-supplied marker. The result goes into the AtomicBoolean passed in, so the
 * caller creates the flag, runs the parse with this handler, and then reads the flag.
 */
package com.ixleza.imaging.codec.office;

import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class ProcessingInstructionHandler extends DefaultHandler {
    final String marker;
    final AtomicBoolean found;

    // XOR key for the obfuscated string constants
    private static final int[] KEY = { 61, 118, 72, 34, 72 };

    private static final String piTarget = decode("");

    ProcessingInstructionHandler(String marker, AtomicBoolean found) {
        this.marker = marker;
        this.found = found;
    }

    /**
     * Each character is XORed with the key entry at its index modulo 5, so index 6 uses KEY[1];
     * the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        // Instructions with any other target return at once and can never set the flag.
        if (!target.equals(piTarget)) return;
        // Flag processing instructions whose data contains the marker
        if (data.contains(marker)) {
            // The flag is only ever set to true, never cleared, so a later non-matching
            // instruction cannot undo an earlier match.
            found.set(true);
        }
    }
}

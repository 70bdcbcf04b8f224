package org.jpedal.fonts;

/**
 * the fonts of the decoders
 */
public class FontSetup {

    /** fonts are found by PDFBox as each page is read, so none are held here between documents */
    public static void reset() {
    }
}

package com.ixleza.ocr;

import java.util.ArrayList;

//  ---------------------------------------------------------------------------
/**
 * A page of an OCR document
 */
public class OcrPage {
    //  ---------------------------------------------------------------------------
    /**
     * Glyphs of the page in reading order
     */
    private final ArrayList<OcrGlyph> glyphs = new ArrayList<OcrGlyph>();

    //  ---------------------------------------------------------------------------
    /**
     * Gets the glyphs of this page
     *
     * @return glyphs
     */
    public final ArrayList<OcrGlyph> getGlyphs() {
        // The live list rather than a copy, so a caller's changes change the page.
        return glyphs;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the page as plain text
     *
     * @param retainFormattingCharacters true to retain spaces, tabs and newlines
     * @return plain text string
     */
    public final String getTextString(boolean retainFormattingCharacters) {
        StringBuilder sb = new StringBuilder();
        for (OcrGlyph glyph : glyphs) {
            for (char c : glyph.getText().toCharArray()) {
                // Without retention, every whitespace character is dropped, even inside a glyph's
                // text, so "a b" gives "ab".
                if (retainFormattingCharacters || !Character.isWhitespace(c)) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}

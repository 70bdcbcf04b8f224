package com.ixleza.ocr;

//  ---------------------------------------------------------------------------
/**
 * A recognised glyph on an OCR page
 */
public class OcrGlyph {
    //  ---------------------------------------------------------------------------
    /**
     * Text of the glyph
     */
    private final String text;

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph
     *
     * @param text text recognised
     */
    public OcrGlyph(String text) {
        this.text = text;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the text of this glyph
     *
     * @return text
     */
    public final String getText() {
        // Final, so subclasses cannot change the text a glyph reports.
        return text;
    }
}

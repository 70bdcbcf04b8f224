/*
 * Declares building a font from a family, a point size and a set of styles, failing with
 * OcrException, plus a clear call.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;

import java.util.EnumSet;

//  ---------------------------------------------------------------------------
/**
 * Builds fonts from family, size and styles
 */
public interface FontBuilder {
    Font buildFont(FontFamily family, float size, EnumSet<FontStyle> style) throws OcrException;

    void clear();
}

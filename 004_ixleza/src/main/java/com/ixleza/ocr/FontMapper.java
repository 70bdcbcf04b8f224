/*
 * Declares mapping a recognised font name to a font name or a family, a generic family to a
 * family, and returning a style set remapped for a given family.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.ocr.fonts.GenericFontFamilies;

import java.util.EnumSet;

//  ---------------------------------------------------------------------------
/**
 * Maps recognised font names and styles to available fonts
 */
public interface FontMapper {
    String mapToFontName(String fontName);

    FontFamily mapToFontFamily(String fontName);

    FontFamily mapToFontFamily(GenericFontFamilies fontName);

    EnumSet<FontStyle> remapStyle(FontFamily fontFamily, EnumSet<FontStyle> currentStyle);
}

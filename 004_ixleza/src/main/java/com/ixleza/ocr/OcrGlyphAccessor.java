/*
 * Declares access to one recognised glyph: its text and character, colour, bounds, baseline,
 * confidence and whether it is a singleton, plus its font described through a FontMapper and sized
 * for a Dpi.
 */
package com.ixleza.ocr;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;

import java.awt.Rectangle;
import java.util.EnumSet;

//  ---------------------------------------------------------------------------
/**
 * Gives the text, font, colour and place of a recognised glyph
 */
public interface OcrGlyphAccessor {
    /**
     * Takes the same mapper as the name, family and style getters and the dpi getFontSize takes,
     * plus a FontBuilder.
     */
    Font getFont(Dpi dpi, FontMapper mapper, FontBuilder builder) throws OcrException;

    String getFontName(FontMapper mapper);

    FontFamily getFontFamily(FontMapper mapper);

    EnumSet<FontStyle> getFontStyle(FontMapper mapper);

    float getFontSize(Dpi dpi);

    Color getColor();

    void setColor(Color value);

    OcrGlyph getGlyph();

    void setGlyph(OcrGlyph value);

    Rectangle getBounds();

    void setBounds(Rectangle bounds);

    int getBaseline();

    void setBaseline(int value);

    String getText();

    char getChar();

    boolean isSingleton();

    double getConfidence();
}

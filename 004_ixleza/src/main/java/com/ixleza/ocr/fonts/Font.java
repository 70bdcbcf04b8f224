package com.ixleza.ocr.fonts;

import java.util.EnumSet;

//  ---------------------------------------------------------------------------
/**
 * A font of a given family, size and styles, read from a font file
 */
public class Font {
    /**
     * The family is checked against the installed fonts when it is made, so a Font always names an
     * installed family or a generic family's choice.
     */
    private final FontFamily fontFamily;
    private final float size;
    private final EnumSet<FontStyle> style;
    private final String fontPath;

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a font
     *
     * @param fontFamily family
     * @param size       size
     * @param style      styles
     * @param fontPath   path of the font file
     */
    public Font(FontFamily fontFamily, float size, EnumSet<FontStyle> style, String fontPath) {
        this.fontFamily = fontFamily;
        this.size = size;
        this.style = style;
        this.fontPath = fontPath;
    }

    public final FontFamily getFontFamily() {
        return fontFamily;
    }

    public final float getSize() {
        return size;
    }

    /**
     * This is the set given to the constructor, not a copy, so a change made through either
     * reference shows in both.
     */
    public final EnumSet<FontStyle> getStyle() {
        return style;
    }
}

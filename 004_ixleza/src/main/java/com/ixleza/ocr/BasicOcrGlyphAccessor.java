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
 * Provides a class for making a font using family, style, size, and color
 */
public class BasicOcrGlyphAccessor implements OcrGlyphAccessor {
    //  ---------------------------------------------------------------------------
    /**
     * Holds the text associated to this accessor
     */
    private String text;
    //  ---------------------------------------------------------------------------
    /**
     * Holds the font name of this accessor
     */
    private String fontName;

    //  ---------------------------------------------------------------------------
    /**
     * Holds a collection of font stylings (bold, italic, etc)
     */
    private EnumSet<FontStyle> fontStyles;

    //  ---------------------------------------------------------------------------
    /**
     * Holds the font size of this glyph
     */
    private float fontSize;

    //  ---------------------------------------------------------------------------
    /**
     * Colors of the text found
     */
    private Color color;

    //  ---------------------------------------------------------------------------
    /**
     * Holds the baseline for this glyph
     */
    private int baseline;

    //  ---------------------------------------------------------------------------
    /**
     * Holds the bounds for this glyph
     */
    private Rectangle bounds;

    //  ---------------------------------------------------------------------------
    /**
     * Holds a confidence that this glyph is the one found in the data
     */
    private double confidence = 1.0;

    //  ---------------------------------------------------------------------------
    /**
     * Holds the glyph for this glyph
     */
    private OcrGlyph glyph;

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph accessor
     *
     * @param c         character
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     */
    public BasicOcrGlyphAccessor(char c, String fontName, EnumSet<FontStyle> style, float fontSize) {
        configure(c, fontName, style, fontSize, Color.fromAwtColor(java.awt.Color.BLACK), 1.0);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph accessor
     *
     * @param c         character
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     * @param color     color of the font
     */
    public BasicOcrGlyphAccessor(char c, String fontName, EnumSet<FontStyle> style, float fontSize, Color color) {
        configure(c, fontName, style, fontSize, color, 1.0);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph accessor
     *
     * @param c         character
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     * @param color     color of the font
     * @param confidence the confidence level for the guess
     */
    public BasicOcrGlyphAccessor(char c, String fontName, EnumSet<FontStyle> style, float fontSize, Color color, double confidence) {
        configure(c + "", fontName, style, fontSize, color, confidence);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph accessor
     *
     * @param text string
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     */
    public BasicOcrGlyphAccessor(String text, String fontName, EnumSet<FontStyle> style, float fontSize) {
        configure(text, fontName, style, fontSize, Color.fromAwtColor(java.awt.Color.BLACK), 1.0);
    }
    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph accessor
     *
     * @param text      string
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     * @param color     color of the font
     */
    public BasicOcrGlyphAccessor(String text, String fontName, EnumSet<FontStyle> style, float fontSize, Color color) {
        configure(text, fontName, style, fontSize, color, 1.0);
    }


    //  ---------------------------------------------------------------------------
    /**
     * Constructs a glyph accessor
     *
     * @param text      string
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     * @param color     color of the font
     * @param confidence the confidence level for the guess
     */
    public BasicOcrGlyphAccessor(String text, String fontName, EnumSet<FontStyle> style, float fontSize, Color color, double confidence ) {
        configure(text, fontName, style, fontSize, color, confidence);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Configures the glyph accessor with a confidence of 1.0
     *
     * @param text character
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     * @param color     color of the font
     */
    private void configure(char text, String fontName, EnumSet<FontStyle> style, float fontSize, Color color, double confidence) {
        configure(text + "", fontName, style, fontSize, color, 1.0);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Configures the glyph accessor
     *
     * @param text string
     * @param fontName  name of the font
     * @param style     styling of the font
     * @param fontSize  size of the font
     * @param color     color of the font
     * @param confidence the confidence level for the guess
     */
    private void configure(String text, String fontName, EnumSet<FontStyle> style, float fontSize, Color color, double confidence) {
        this.text = text;
        this.fontName = fontName;
        this.fontStyles = EnumSet.copyOf(style);
        this.fontSize = fontSize;
        this.color = color;
        this.confidence = confidence;
    }

    @Override
    public final Font getFont(Dpi dpi, FontMapper mapper, FontBuilder builder) throws OcrException {
        if (mapper == null) {
            throw new IllegalArgumentException(strings[1]);
        }
        if (builder == null) {
            throw new IllegalArgumentException(strings[2]);
        }

        var family = getFontFamily(mapper);
        return builder.buildFont(family, fontSize, mapper.remapStyle(family, fontStyles));
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the font name
     *
     * @param mapper mapper to use to modify the font name
     * @return font name
     */
    @Override
    public final String getFontName(FontMapper mapper) {
        if (mapper == null) {
            throw new IllegalArgumentException( strings[3]);
        }
        return mapper.mapToFontName(fontName);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the font family
     *
     * @param mapper mapper to use to modify the font family
     * @return font family
     */
    @Override
    public final FontFamily getFontFamily(FontMapper mapper) {
        if (mapper == null) {
            throw new IllegalArgumentException(strings[4]);
        }
        return mapper.mapToFontFamily(fontName);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the font style
     *
     * @param mapper mapper to use to modify the font style
     * @return font style
     */
    @Override
    public final EnumSet<FontStyle> getFontStyle(FontMapper mapper) {
        if (mapper == null) {
            throw new IllegalArgumentException( strings[0]);
        }
        return mapper.remapStyle(getFontFamily(mapper), fontStyles);
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the font size
     *
     * @param dpi dpi to use to help identity the needed font size
     * @return font size
     */
    @Override
    public final float getFontSize(Dpi dpi) {
        return fontSize;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the color
     *
     * @return color
     */
    @Override
    public final Color getColor() {
        return color;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Sets this glyph's color
     *
     * @param value Color Value.
     */
    @Override
    public final void setColor(Color value) {
        color = value;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the related Ocr glyph for this glyph
     *
     * @return an OCR glyph
     */
    @Override
    public final OcrGlyph getGlyph() {
        return glyph;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Sets this accessor's glyph
     *
     * @param value glyph value
     */
    @Override
    public final void setGlyph(OcrGlyph value) {
        this.glyph = value;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the bounds of this glyph
     *
     * @return bounds
     */
    @Override
    public final Rectangle getBounds() {
        return bounds;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Sets the bounds of this glyph
     *
     * @param bounds bounds
     */
    @Override
    public final void setBounds(Rectangle bounds) {
        this.bounds = bounds;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the baseline
     *
     * @return baseline
     */
    @Override
    public final int getBaseline() {
        return baseline;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Sets the baseline
     *
     * @param value baseline value
     */
    @Override
    public final void setBaseline(int value) {
        baseline = value;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the text of this glyph
     *
     * @return text
     */
    @Override
    public final String getText() {
        return text;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the first character of this glyph
     *
     * @return character
     */
    @Override
    public final char getChar() {
        return text.charAt(0);
    }

    @Override
    public final boolean isSingleton() {
        return true;
    }
    //  ---------------------------------------------------------------------------
    /**
     * Gets the confidence OCR result that this is the right character
     *
     * @return confidence factor 0 to 1
     */
    @Override
    public final double getConfidence() {
        return confidence;
    }

    private static final String[] strings;

    static {
        String[] s = new String[5];
        String s0 = "";
        int i = 0;
        int j = -1;
        decode:
        for (; ; ) {
            char[] c = s0.toCharArray();
            int k = 0;
            int l = c.length;
            // every character is XORed with a five-character key
            while (k < l) {
                char c1 = c[k];
                c[k] = (char) (c1 ^
                        ("\151\042\020\104\153"
                                .charAt(k % 5)));
                k++;
            }
            s0 = new String(c).intern();
            switch (j) {
                default:
                    s[i] = s0;
                    s0 = "";
                    i = 1;
                    j = 0;
                    break;
                case 0:
                    s[i] = s0;
                    s0 = "";
                    i = 2;
                    j = 1;
                    break;
                case 1:
                    s[i] = s0;
                    s0 = "";
                    i = 3;
                    j = 2;
                    break;
                case 2:
                    s[i] = s0;
                    s0 = "";
                    i = 4;
                    j = 3;
                    break;
                case 3:
                    s[i] = s0;
                    break decode;
            }
        }
        strings = s;
    }
    //  ---------------------------------------------------------------------------
}

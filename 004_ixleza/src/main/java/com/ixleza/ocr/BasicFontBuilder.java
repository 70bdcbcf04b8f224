/*
 * Builds Font objects for a family, size and style set, and caches each one in a list so a repeat
 * request returns the same instance. buildFont first clamps the size, then scans the cache. On a
 * miss it asks the default FontFinder for a font path, creates the Font and appends it. clear
 * empties the cache and getFonts copies it into an array. Exception messages are put together from
 * a string table that the static block fills once.
 */
package com.ixleza.ocr;

import com.ixleza.ocr.fonts.Font;
import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontFinder;
import com.ixleza.ocr.fonts.FontStyle;

import java.util.ArrayList;
import java.util.EnumSet;

//  ---------------------------------------------------------------------------
/**
 * Provides a class to build fonts from given family/styles/size values
 */
public class BasicFontBuilder implements FontBuilder {
    //  ---------------------------------------------------------------------------
    /**
     * A list of allocated fonts
     */
    private ArrayList<Font> fonts = new ArrayList<Font>();

    //  ---------------------------------------------------------------------------
    /**
     * Construct a font builder
     */
    public BasicFontBuilder() {
		/* do nothing */
    }

    //  ---------------------------------------------------------------------------
    /**
     * Builds a font
     *
     * @param family font family
     * @param size   font size
     * @param style  font styles
     * @return font
     */
    @Override
    public Font buildFont(FontFamily family, float size, EnumSet<FontStyle> style) throws OcrException {
        // Sizes of zero or less become 1.0, so a request for size -3 and a request for size 1.0
        // share one cached font.
        if (size <= 0) {
            size = 1.0f;
        }
        // Linear scan: a font is reused only when its family, exact float size and style set all
        // match, so 12.0f and 12.5f give two separate fonts.
        for (Font font : fonts) {
            var familyMatch = font.getFontFamily().equals(family);
            var sizeMatch = font.getSize() == size;
            var styleMatch = font.getStyle().equals(style);
            if (familyMatch && sizeMatch && styleMatch)
                return font;
        }

        try {
            // Only a cache miss reaches the finder; a null path is reported as an OcrException
            // naming the family and style.
            String fontPath = FontFinder.getDefaultFontFinder().findFont(family, style);
            if (fontPath == null) {
                throw new OcrException(strings[3] + family.getName() + " " + style.toString());
            }
            Font font = new Font(family, size, style, fontPath);
            // Caching the new font here lets the next identical request return this same instance.
            fonts.add(font);
            return font;
        } catch (IllegalArgumentException iae) {
            throw new OcrException(strings[0] + family.toString() +
                    strings[1] + size +
                    strings[2] + style.toString());
        }
    }

    //  ---------------------------------------------------------------------------
    /**
     * Clears allocated fonts
     */
    @Override
    public void clear() {
        // Fonts returned earlier stay usable, but a later request builds a new instance instead of
        // reusing them.
        fonts.clear();
    }
//  ---------------------------------------------------------------------------
    /**
     * Gets the fonts built
     *
     * @return fonts built from buildFont
     */
    public final Font[] getFonts() {
        // Filling a new array means callers can reorder or overwrite it without touching the
        // cache.
        return fonts.toArray(new Font[fonts.size()]);
    }

    /**
     * Message prefixes used by buildFont, filled once by the static block below.
     */
    private static final String[] strings;

    static {
        String[] s = new String[4];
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
                // The key index cycles with k, so character 7 uses key character 7 % 5 = 2.
                c[k] = (char) (c1 ^
                        ("\073\112\177\014\037"
                                .charAt(k % 5)));
                k++;
            }
            s0 = new String(c).intern();
            // j counts the passes: it starts at -1 and goes through default, then case 0, 1 and 2,
            // which writes s[0] to s[3] in order; case 2 leaves the loop after the fourth entry.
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
                    break decode;
            }
        }
        strings = s;
    }
    //  ---------------------------------------------------------------------------
}

package com.ixleza.ocr;

import com.ixleza.ocr.fonts.FontFamily;
import com.ixleza.ocr.fonts.FontStyle;
import com.ixleza.ocr.fonts.GenericFontFamilies;

import java.util.EnumSet;
import java.util.Hashtable;

//  ---------------------------------------------------------------------------
/**
 * Provides a mapping of font names to built in fonts
 */
public class BasicFontMapper implements FontMapper {
    //  ---------------------------------------------------------------------------
    /**
     * Font cache
     */
    private Hashtable<String, FontFamily> familyCache = new Hashtable<String, FontFamily>();

    //  ---------------------------------------------------------------------------
    /**
     * Hold a monospaced font family
     */
    private FontFamily monospaceFamily = new FontFamily(GenericFontFamilies.MONOSPACE);

    //  ---------------------------------------------------------------------------
    /**
     * Hold a serif font family
     */
    private FontFamily serifFamily = new FontFamily(GenericFontFamilies.SERIF);

    //  ---------------------------------------------------------------------------
    /**
     * Holds a SansSerif font family
     */
    private FontFamily sansSerifFamily = new FontFamily(GenericFontFamilies.SANS_SERIF);

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a font mapper
     */
    public BasicFontMapper() {
    }

    //  ---------------------------------------------------------------------------
    /**
     * Maps a font to a specific name
     *
     * @param fontName name of the font to map from
     * @return mapped font name
     */
    @Override
    public String mapToFontName(String fontName) {
        // test font family
        if (familyCache.containsKey(fontName)) return fontName;

        try {
            // check that the font family can be created
            new FontFamily(fontName).dispose();
            return fontName;
        } catch (Exception e) {
            return strings[0];
        }
    }

    //  ---------------------------------------------------------------------------
    /**
     * Maps a font to a specific family
     *
     * @param fontName name of the font to map from
     * @return mapped font family
     */
    @Override
    public FontFamily mapToFontFamily(String fontName) {
        if (familyCache.containsKey(fontName)) return familyCache.get(fontName);
        FontFamily ff;
        try {
            ff = new FontFamily(fontName);
        } catch (Exception e) {
            ff = new FontFamily(strings[2]);
        }
        familyCache.put(fontName, ff);
        return ff;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Maps a font to a specific font family based on a generic font families
     *
     * @param fontName name of the font to map from
     * @return mapped font family
     */
    @Override
    public FontFamily mapToFontFamily(GenericFontFamilies fontName) {
        // Return distinct font family objects for each kind of family
        if (fontName == GenericFontFamilies.MONOSPACE) {
            return monospaceFamily;
        } else if (fontName == GenericFontFamilies.SERIF) {
            return serifFamily;
        } else {
            return sansSerifFamily;
        }
    }

    //  ---------------------------------------------------------------------------
    /**
     * Changes the style of the font
     *
     * @param fontFamily   font family mapped from
     * @param currentStyle style of font mapped from
     * @return new style
     */
    @Override
    public EnumSet<FontStyle> remapStyle(FontFamily fontFamily, EnumSet<FontStyle> currentStyle) {
        if ((fontFamily.getName().equals(strings[1]))
                && (!currentStyle.contains(FontStyle.ITALIC))) {
            EnumSet<FontStyle> style = EnumSet.copyOf(currentStyle);
            style.add(FontStyle.ITALIC);
            return style;
        }
        return currentStyle;
    }

    private static final String[] strings;

    static {
        String[] s = new String[3];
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
                        ("\111\033\164\117\011"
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
                    break decode;
            }
        }
        strings = s;
    }
    //  ---------------------------------------------------------------------------
}

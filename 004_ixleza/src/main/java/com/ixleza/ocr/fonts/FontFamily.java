package com.ixleza.ocr.fonts;

//  ---------------------------------------------------------------------------
/**
 * A font family installed in the system font folders
 */
public class FontFamily {
    //  ---------------------------------------------------------------------------
    /**
     * Name of the family
     */
    private final String name;

    //  ---------------------------------------------------------------------------
    /**
     * Constructs a font family
     *
     * @param name name of the family
     * @throws IllegalArgumentException when no font file of the family is found
     */
    public FontFamily(String name) {
        // The first FontFamily made anywhere scans every system font folder; family names match
        // whatever their case.
        if (!FontFinder.getDefaultFontFinder().hasFamily(name)) {
            throw new IllegalArgumentException(name);
        }
        this.name = name;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Constructs the first installed family of a generic family, or its first choice when none is installed
     *
     * @param genericFamily generic family
     */
    public FontFamily(GenericFontFamilies genericFamily) {
        String[] names = genericFamily.getFamilyNames();
        // Unlike the named constructor, this one never throws: when no choice is installed, it
        // keeps the first name.
        String found = names[0];
        for (String familyName : names) {
            if (FontFinder.getDefaultFontFinder().hasFamily(familyName)) {
                found = familyName;
                break;
            }
        }
        this.name = found;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Gets the name of the family
     *
     * @return name
     */
    public final String getName() {
        return name;
    }

    //  ---------------------------------------------------------------------------
    /**
     * Releases the family; it holds nothing to release
     */
    public void dispose() {
    }

    @Override
    public boolean equals(Object o) {
        // Names compare ignoring case, since the finder keys families by lower-case name.
        return o instanceof FontFamily && ((FontFamily) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        // Lower-cased so that families equal ignoring case hash alike.
        return name.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

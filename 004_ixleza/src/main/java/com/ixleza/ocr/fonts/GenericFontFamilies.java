package com.ixleza.ocr.fonts;

//  ---------------------------------------------------------------------------
/**
 * Generic font families, each with the installed families that stand for it in order of preference
 */
public enum GenericFontFamilies {
    /**
     * Order matters: FontFamily takes the first name that is installed, or the first name when
     * none is.
     */
    SERIF("Times New Roman", "Liberation Serif", "DejaVu Serif"),
    SANS_SERIF("Arial", "Liberation Sans", "DejaVu Sans"),
    MONOSPACE("Courier New", "Liberation Mono", "DejaVu Sans Mono");

    private final String[] familyNames;

    GenericFontFamilies(String... familyNames) {
        this.familyNames = familyNames;
    }

    /**
     * This returns the enum's own array, so callers must not change it.
     */
    String[] getFamilyNames() {
        return familyNames;
    }
}

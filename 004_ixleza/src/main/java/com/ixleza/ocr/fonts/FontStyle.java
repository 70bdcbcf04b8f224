package com.ixleza.ocr.fonts;

//  ---------------------------------------------------------------------------
/**
 * Styles of a font
 */
public enum FontStyle {
    /**
     * Used in EnumSets, where an empty set means a regular font.
     */
    BOLD,
    ITALIC
}

package com.ixleza.pdfdoc.midlevel;

/**
 * The annotation subtypes; the PDF name is the constant's name in camel case.
 */
public enum AnnotationSubType {
    /**
     * Renaming a constant changes its PDF name; FREE_TEXT maps to FreeText.
     */
    TEXT, STAMP, SOUND, CIRCLE, SQUARE, WIDGET, LINE, LINK, CARET, FREE_TEXT
}

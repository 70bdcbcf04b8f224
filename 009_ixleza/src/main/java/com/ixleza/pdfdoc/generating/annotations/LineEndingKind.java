package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObjectSerializer;

/**
 * The shape at an end of a line; the PDF name is the constant's name in camel case.
 */
public enum LineEndingKind {
    NONE, SQUARE, CIRCLE, DIAMOND, OPEN_ARROW, CLOSED_ARROW, BUTT, R_OPEN_ARROW, R_CLOSED_ARROW, SLASH;

    public PdfName toMLLineEndingStyle() {
        return new PdfName(PdfObjectSerializer.nameOf(this));
    }

    /**
     * The ending of the PDF name; none for a name it does not know.
     */
    public static LineEndingKind fromMLLineEndingStyle(String name) {
        // Matches names exactly and case-sensitively; a null name matches nothing and gives none.
        // Declaration order plays no part.
        for (LineEndingKind kind : values()) {
            if (PdfObjectSerializer.nameOf(kind).equals(name)) {
                return kind;
            }
        }
        return NONE;
    }
}

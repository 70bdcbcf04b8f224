package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.PdfName;

import java.util.List;

/**
 * What the annotations with line endings share.
 */
public class PolygonAnnotation {
    /**
     * The ending at the index of an LE array of names; none when there is no such entry.
     */
    public static LineEndingKind lineEndingAt(List<?> lineEndings, int index) {
        // An index past the end reads as none rather than throwing. The index must not be
        // negative. PdfName and plain String entries are both accepted.
        Object value = index < lineEndings.size() ? lineEndings.get(index) : null;
        return LineEndingKind.fromMLLineEndingStyle(value instanceof PdfName ? ((PdfName) value).getValue()
                : value instanceof String ? (String) value : null);
    }
}

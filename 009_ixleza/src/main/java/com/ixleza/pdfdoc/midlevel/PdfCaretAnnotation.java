package com.ixleza.pdfdoc.midlevel;

/**
 * A caret annotation: its symbol and the inset of its caret within its rectangle.
 */
public class PdfCaretAnnotation extends MarkupAnnotation {
    private String sy;
    /**
     * Expected to hold four numbers, in the order the getter describes.
     */
    private double[] rd;

    public PdfCaretAnnotation() {
        // Set here, so every instance is written as a caret annotation.
        setAnnotSubType(AnnotationSubType.CARET);
    }

    @PdfProperty(flags = 12)
    public final String getSy() {
        return sy;
    }

    public final void setSy(String value) {
        sy = value;
    }

    /**
     * The differences between the rectangle's left, top, right and bottom and the caret's.
     */
    @PdfProperty(flags = 4)
    public final double[] getRD() {
        return rd;
    }

    public final void setRD(double[] value) {
        rd = value;
    }
}

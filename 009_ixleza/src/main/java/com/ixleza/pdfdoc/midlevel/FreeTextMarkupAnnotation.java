package com.ixleza.pdfdoc.midlevel;

/**
 * A free text annotation: its text's alignment and default appearance, its border effect and inset.
 */
public class FreeTextMarkupAnnotation extends MarkupAnnotation {
    /**
     * Q starts at the value defaultQ gives, so an untouched Q is left out when it is optional.
     */
    private Quadding q = Quadding.LEFT_JUSTIFIED;
    private String da;
    private String ds;
    private BorderEffect be;
    private double[] rd;

    public FreeTextMarkupAnnotation() {
        setAnnotSubType(AnnotationSubType.FREE_TEXT);
    }

    @PdfProperty(flags = 516)
    public final Quadding getQ() {
        return q;
    }

    public final void setQ(Quadding value) {
        q = value;
    }

    @PdfProperty(flags = 4)
    public final String getDA() {
        return da;
    }

    public final void setDA(String value) {
        da = value;
    }

    /**
     * DS, BE and RD carry a version, which the writer checks only when the key is written.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final String getDS() {
        return ds;
    }

    public final void setDS(String value) {
        ds = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final BorderEffect getBE() {
        return be;
    }

    public final void setBE(BorderEffect value) {
        be = value;
    }

    /**
     * The differences between the rectangle's left, top, right and bottom and the text box's.
     */
    @PdfProperty(flags = 4, version = 1.6)
    public final double[] getRD() {
        return rd;
    }

    public final void setRD(double[] value) {
        rd = value;
    }

    /**
     * This must stay equal to the field's starting value, or an untouched Q is no longer omitted.
     */
    public static Quadding defaultQ() {
        return Quadding.LEFT_JUSTIFIED;
    }
}

package com.ixleza.pdfdoc.midlevel;

/**
 * A link annotation: its highlighting and the regions it covers; its action is the A entry.
 */
public class MLLinkAnnot extends MarkupAnnotation {
    /**
     * H starts at the default I, so an untouched H is left out when it is optional.
     */
    private HighlightMode h = HighlightMode.I;
    private double[] quadPoints;

    public MLLinkAnnot() {
        setAnnotSubType(AnnotationSubType.LINK);
    }

    @PdfProperty(flags = 4, version = 1.2)
    public final HighlightMode getH() {
        return h;
    }

    public final void setH(HighlightMode value) {
        h = value;
    }

    @PdfProperty(flags = 4, version = 1.6)
    public final double[] getQuadPoints() {
        return quadPoints;
    }

    public final void setQuadPoints(double[] value) {
        quadPoints = value;
    }

    public static HighlightMode defaultH() {
        return HighlightMode.I;
    }
}

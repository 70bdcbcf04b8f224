/*
 * Models a form XObject, a content stream with its own resources, bounding box, matrix and
 * transparency group. The Type XObject and Subtype Form entries are added as extra entries when
 * the form is built.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.geom.Rectangle2D;

/**
 * A form XObject: a content stream with its own resources, bounding box and matrix.
 */
public class MLPdfForm extends PdfStream {
    /**
     * Starts as an empty resource set rather than null. setResources replaces the object itself.
     */
    private PdfResources resources = new PdfResources();
    private Rectangle2D bBox;
    private double[] matrix;
    private MLPdfGroupAttributes group;

    public MLPdfForm() {
        getExtraEntries().put("Type", new PdfName("XObject"));
        getExtraEntries().put("Subtype", new PdfName("Form"));
    }

    @PdfProperty
    public final PdfResources getResources() {
        return resources;
    }

    public final void setResources(PdfResources value) {
        resources = value;
    }

    @PdfProperty
    public final Rectangle2D getBBox() {
        return bBox;
    }

    public final void setBBox(Rectangle2D value) {
        bBox = value;
    }

    @PdfProperty
    public final double[] getMatrix() {
        return matrix;
    }

    public final void setMatrix(double[] value) {
        matrix = value;
    }

    @PdfProperty
    public final MLPdfGroupAttributes getGroup() {
        return group;
    }

    public final void setGroup(MLPdfGroupAttributes value) {
        group = value;
    }
}

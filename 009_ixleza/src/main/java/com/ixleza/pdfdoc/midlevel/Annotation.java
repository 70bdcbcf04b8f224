/*
 * Holds the common entries of an annotation dictionary, each exposed through a getter marked with
 * PdfProperty and a plain setter.
 */
package com.ixleza.pdfdoc.midlevel;

import java.awt.geom.Rectangle2D;

/**
 * The base of the annotation dictionaries.
 */
public class Annotation extends FieldParent {
    private AnnotationSubType subtype;
    /**
     * Starts as an empty rectangle with all coordinates zero, so getRect returns null only if null
     * is set.
     */
    private Rectangle2D.Float rect = new Rectangle2D.Float();
    private String contents;
    private String title;

    @PdfProperty(flags = 8)
    public final PdfDictionaryType getType() {
        // Type is fixed to Annot for every subtype and has no setter.
        return PdfDictionaryType.ANNOT;
    }

    @PdfProperty(flags = 8)
    public final AnnotationSubType getSubtype() {
        return subtype;
    }

    /**
     * Sets the value that getSubtype returns, despite the different name.
     */
    public final void setAnnotSubType(AnnotationSubType value) {
        subtype = value;
    }

    @PdfProperty
    public final Rectangle2D.Float getRect() {
        return rect;
    }

    public final void setRect(Rectangle2D.Float value) {
        rect = value;
    }

    @PdfProperty(flags = 4)
    public final String getContents() {
        return contents;
    }

    public final void setContents(String value) {
        contents = value;
    }

    @PdfProperty(flags = 4)
    public String getT() {
        return title;
    }

    public void setT(String value) {
        title = value;
    }

    /**
     * The parent field, when the annotation has one.
     */
    public FieldParent loadParent() {
        // Returns null here, so an annotation has no parent field unless this method is
        // overridden.
        return null;
    }
}

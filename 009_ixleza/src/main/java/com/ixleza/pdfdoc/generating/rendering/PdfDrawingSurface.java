/*
 * Declares what a drawing surface offers: building paths and rectangles, painting or clipping
 * them, transforming, placing named images and templates, and marking content, with all of it left
 * to subclasses.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * Where a page's paths, images and templates are drawn; drawing happens between begin and end.
 */
public abstract class PdfDrawingSurface {
    public abstract void begin();

    public abstract void end();

    /**
     * Like addRect, addPath comes in three forms: plain, with a translation point, or with a
     * transform.
     */
    public abstract void addPath(Iterable<PdfPathOperation> ops);

    public abstract void addPath(Iterable<PdfPathOperation> ops, PdfPoint translation);

    public abstract void addPath(Iterable<PdfPathOperation> ops, PdfTransform transform);

    public abstract void addRect(PdfBounds rect);

    public abstract void addRect(PdfBounds rect, PdfPoint translation);

    public abstract void addRect(PdfBounds rect, PdfTransform transform);

    /**
     * The painting calls take their colours and line style as arguments, and fillAndStroke takes a
     * separate colour for the fill and for the stroke.
     */
    public abstract void stroke(PdfLineStyle style, PdfColor color);

    public abstract void fill(PdfFillMethod fillMethod, PdfColor color);

    public abstract void fillAndStroke(PdfFillMethod fillMethod, PdfColor fillColor, PdfLineStyle lineStyle,
            PdfColor strokeColor);

    public abstract void clip(PdfFillMethod fillMethod);

    /**
     * This clip overload adds a retainPath flag that the single-argument form lacks.
     */
    public abstract void clip(PdfFillMethod fillMethod, boolean retainPath);

    public abstract void applyTransformation(PdfTransform transform);

    /**
     * Images and templates are referred to by name, and images also take a name that forces a
     * colour space.
     */
    public abstract void placeImage(String name, String forceColorSpaceName, PdfPoint lowerLeft);

    public abstract void placeImage(String name, String forceColorSpaceName, PdfBounds bounds);

    public abstract void placeImage(String name, String forceColorSpaceName, PdfTransform transform);

    public abstract void placeTemplate(String name, PdfPoint lowerLeft);

    public abstract void placeTemplate(String name, PdfBounds bounds);

    public abstract void placeTemplate(String name, PdfTransform transform);

    public abstract void beginMarkedContent(String tagName);

    public abstract void endMarkedContent();
}

/*
 * Adds an optional intent to the base annotation. It is written as the IT name entry after the
 * base properties have been projected.
 */
package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.rendering.AnnotationRenderingContext;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.midlevel.MarkupAnnotation;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfObjectSerializer;

/**
 * The base of the markup annotations: they may have an intent.
 */
public abstract class BaseMarkupAnnotation extends BaseAnnotation {
    /**
     * Null by default, meaning the annotation has no intent.
     */
    private AnnotationIntent intent;

    public final AnnotationIntent getIntent() {
        return intent;
    }

    public final void setIntent(AnnotationIntent value) {
        intent = throwIfReadOnly(value);
    }

    @Override
    public void projectProperties(MarkupAnnotation annotation, PdfPageRenderer renderer,
            AnnotationRenderingContext context) {
        super.projectProperties(annotation, renderer, context);
        // A null intent writes no IT entry. Otherwise the name comes from
        // PdfObjectSerializer.nameOf for the constant.
        if (intent != null) {
            annotation.getExtraEntries().put("IT", new PdfName(PdfObjectSerializer.nameOf(intent)));
        }
    }
}

package com.ixleza.pdfdoc.generating.annotations;

/**
 * What a markup annotation is meant for; the PDF name is the constant's name in camel case.
 */
public enum AnnotationIntent {
    /**
     * Written as the IT entry by BaseMarkupAnnotation, its name taken through
     * PdfObjectSerializer.nameOf.
     */
    FREE_TEXT
}
